// Stand-in for the native media library's FFmpeg entry (`fumedia`/`ffmpeg`, JNI, not part of this
// build): the app's command is handed to the FFmpeg program of the served package org.bytedeco:ffmpeg
// (its classifier jar for this machine's CPU holds it), run as its own process with the same
// arguments; its exit code is the command's result.
package com.lemon.media.widget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacpp.Loader;

public final class MediaNativeUtils {
    private static String program;

    private MediaNativeUtils() {
    }

    // the program and its libraries, unpacked from the jar once
    private static synchronized String program() throws IOException {
        if (program == null) {
            String dir = "/org/bytedeco/ffmpeg/" + Loader.getPlatform() + "/";
            Loader.cacheResources(org.bytedeco.ffmpeg.ffmpeg.class, dir);
            File file = Loader.cacheResource(org.bytedeco.ffmpeg.ffmpeg.class, dir + "ffmpeg");
            file.setExecutable(true);
            program = file.getPath();
        }
        return program;
    }

    /** Runs the FFmpeg program with the arguments; its exit code, its report written to log. */
    public static int run(List<String> arguments, ByteArrayOutputStream log) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(program());
        // Every command gets -hide_banner, so reports parsed by callers start without the
        // program's banner.
        command.add("-hide_banner");
        command.addAll(arguments);
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectInput(new File("/dev/null")).start();
        try (InputStream out = process.getInputStream()) {
            out.transferTo(log);
        }
        return process.waitFor();
    }

    /** Runs ffmpeg with argc arguments argv (argv[0] the program's name); 0 on success. */
    public static int executeFFmpegCmd(int argc, String[] argv) {
        try {
            List<String> arguments = new ArrayList<>();
            // argv[0] is skipped because run puts the unpacked program first, and empty arguments
            // are dropped rather than handed to FFmpeg.
            for (int i = 1; i < argc; i++) {
                if (!argv[i].isEmpty()) {
                    arguments.add(argv[i]);
                }
            }
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            int code = run(arguments, log);
            if (code != 0) {
                String text = log.toString();
                System.err.println("ffmpeg " + String.join(" ", arguments) + " exited " + code + ": "
                        + text.substring(Math.max(0, text.length() - 2000)));
            }
            return code;
        } catch (IOException | RuntimeException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
