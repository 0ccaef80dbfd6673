// Stand-in for the native media library's FFmpeg entry (`fumedia`/`ffmpeg`, JNI, not part of this
// build): FFmpeg is not rebuilt, so a command fails with a non-zero exit code, except a GIF export
// (`-f gif`) of an existing input: it writes a one-frame GIF of the overlay (`movie=`, the page's text
// or watermark layer) at the `scale=` size over black; the video's frames are not decoded.
package com.lemon.media.widget;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class MediaNativeUtils {
    private MediaNativeUtils() {
    }

    /** Runs ffmpeg with argc arguments argv; 0 on success. */
    public static int executeFFmpegCmd(int argc, String[] argv) {
        String input = null;
        String filter = "";
        boolean gif = false;
        for (int i = 0; i + 1 < argc; i++) {
            if (argv[i].equals("-i")) {
                input = argv[i + 1];
            } else if (argv[i].equals("-filter_complex")) {
                filter = argv[i + 1];
            } else if (argv[i].equals("-f")) {
                gif = argv[i + 1].equals("gif");
            }
        }
        if (!gif || input == null || !new File(input).isFile()) {
            return -1;
        }
        Matcher size = Pattern.compile("scale=(\\d+):(\\d+)").matcher(filter);
        Matcher overlay = Pattern.compile("movie=([^\\[]+)\\[").matcher(filter);
        try {
            BufferedImage frame = size.find()
                    ? new BufferedImage(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)), BufferedImage.TYPE_INT_RGB)
                    : new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
            if (overlay.find()) {
                BufferedImage layer = ImageIO.read(new File(overlay.group(1)));
                Graphics2D canvas = frame.createGraphics();
                canvas.drawImage(layer, 0, 0, frame.getWidth(), frame.getHeight(), null);
                canvas.dispose();
            }
            return ImageIO.write(frame, "gif", new File(argv[argc - 1])) ? 0 : -1;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
