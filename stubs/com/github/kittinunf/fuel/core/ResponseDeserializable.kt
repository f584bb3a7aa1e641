// Stand-in for Fuel 1.x's ResponseDeserializable (see Fuel.kt): turns a body into an object.
package com.github.kittinunf.fuel.core

interface ResponseDeserializable<out T : Any> {
    /**
     * This stub has only the String form and no default body. Fuel's also has byte, stream and
     * reader forms that default to null.
     */
    fun deserialize(content: String): T?
}
