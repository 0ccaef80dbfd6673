/*
 * Turns exported pixel bytes into an ARGB_8888 bitmap and saves it as a PNG under photo-editor on
 * external storage, named by the current time to the second. It then broadcasts a media-scanner
 * request for that file.
 */
package com.lemon.libgraphic

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import com.lemon.libgraphic.bridging.PixelsReceiver
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BitmapProduct(var context: Context) : PixelsReceiver {

    override fun onExport(pixels: ByteArray?, width: Int, height: Int) {

        // Four bytes per pixel, e.g. 100x50 gives 20000 bytes; this sits outside the try, so a
        // longer pixel array makes put throw to the caller.
        val bb = ByteBuffer.allocate(width * height * 4)
        bb.put(pixels)

        try {
            var bmp: Bitmap? = null
            run {
                // put left the position at the end; rewinding makes copyPixelsFromBuffer read from
                // byte 0.
                bb.rewind()
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                bmp?.copyPixelsFromBuffer(bb)
            }
            // Exports within the same second get the same name, so the later one overwrites the
            // earlier.
            val df = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE)
            val file = File(Environment.getExternalStorageDirectory(), "photo-editor/" + df.format(Date()) + ".png")
            try {
                file.parentFile.mkdirs()
                val outputStream = FileOutputStream(file)
                bmp?.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                outputStream.flush()
                outputStream.close()
                // The scan request is sent only after the PNG was written and the stream closed
                // without an exception.
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.absolutePath)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.stackTrace
            StringBuilder("excepion:").append(e)
        }

    }

}
