package net.mideren.belfastculturenight.Managers

import android.graphics.BitmapFactory
import android.widget.ImageView

import com.github.kittinunf.fuel.Fuel

import java.io.File

import net.mideren.belfastculturenight.MainActivity

class ImageNetworkManager {
    companion object {
        val url get() = ApiSetting.url

        fun getMedia(uid: String, photoHolder: ImageView) {
            // DOWNLOAD MEDIA
            println("SAVING FILE --------------------------------------------------------")
            // Only a finished download is decoded and shown; after a failed one the view keeps
            // what it showed and no file is kept, so the image is downloaded again next time.
            Fuel.download(url + "media.php", listOf(Pair("uid", uid), Pair("type", "image"), Pair("n56", "yes"), Pair("pref", MediaNetworkManager.pref)))
                .destination { _, _ -> File(MainActivity.pathTo, "$uid.jpg")}.response { _, _, result ->
                    result.fold({
                        var bitmap = BitmapFactory.decodeFile(File(MainActivity.pathTo.toString() + "/" + uid + ".jpg").absolutePath);
                        // Fuel delivers this callback on the Android main thread by default, which is
                        // why the view can be touched here directly.
                        photoHolder.setImageBitmap(bitmap)
                    }, { File(MainActivity.pathTo, "$uid.jpg").delete() })
                }
        }
    }
}
