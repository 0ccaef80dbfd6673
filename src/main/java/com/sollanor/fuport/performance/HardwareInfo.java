/*
 * Static helpers that read device facts from /sys, /proc and EGL: CPU core count, highest CPU
 * frequency, hardware name, GL vendor/version/renderer strings, and an estimated GPU frequency.
 * getGpuFreq takes a renderer string such as the third element returned by getGlRenderer. It looks
 * the GPU up in the Mali or Adreno table, and for unlisted Adreno models it falls back to the
 * kernel devfreq files. Most failures come back as -1, 0 or empty strings rather than exceptions.
 * The hardware name is cached in a static field after the first lookup.
 */
package com.sollanor.fuport.performance;

import android.opengl.EGL14;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public final class HardwareInfo {
    /**
     * Accepts only names that are "cpu" followed by digits, for example cpu0 or cpu12, and rejects
     * cpufreq or cpuidle. A bare "cpu" also passes because the loop never runs.
     */
    private static final FileFilter cpuDirFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String name = pathname.getName();

            if (name.startsWith("cpu")) {
                for (int i = 3; i < name.length(); i++) {
                    if (!Character.isDigit(name.charAt(i))) {
                        return false;
                    }
                }

                return true;
            }

            return false;

        }
    };

    /**
     * Keyed by the lowercased renderer string; getGpuFreq reads index 0 for "min" and index 1
     * otherwise.
     */
    private static Map<String, float[]> gpuFreqTable = new HashMap<>();
    /**
     * Keyed by the Adreno model number taken from the end of the renderer string; getAdrenoFreq
     * reads index 1.
     */
    private static SparseArray<float[]> adrenoFreqTable = new SparseArray<>();

    static {
        gpuFreqTable.put("mali-g72", new float[]{850F, 850F, 27.2F});
        gpuFreqTable.put("mali-g71", new float[]{850F, 850F, 27.2F});
        gpuFreqTable.put("mali-t880", new float[]{850F, 850F, 13.6F});
        gpuFreqTable.put("mali-t860", new float[]{650F, 650F, 10.4F});
        gpuFreqTable.put("mali-t760", new float[]{650F, 650F, 10.4F});
        gpuFreqTable.put("mali-g51", new float[]{650F, 650F, 3.9F});
        gpuFreqTable.put("mali-t830", new float[]{650F, 650F, 2.6F});
        gpuFreqTable.put("mali-t820", new float[]{650F, 650F, 2.6F});
        gpuFreqTable.put("mali-t720", new float[]{650F, 650F, 5.2F});
        gpuFreqTable.put("mali-t470", new float[]{250F, 650F, 0.65F});
        gpuFreqTable.put("mali-t450", new float[]{270F, 650F, 5.2F});
        gpuFreqTable.put("mali-t400", new float[]{210F, 500F, 2.0F});
        gpuFreqTable.put("mali-400 mp", new float[]{210F, 500F, 2.0F});
        gpuFreqTable.put("mali-450 mp", new float[]{210F, 500F, 2.6F});


        //type {min_freq, max_freq, ...}
        adrenoFreqTable.put(200, new float[]{200F, 245F, 8F});
        adrenoFreqTable.put(203, new float[]{245F, 294F, 16F});
        adrenoFreqTable.put(205, new float[]{225F, 245F, 16F});
        adrenoFreqTable.put(220, new float[]{266F, 266F, 32F});

        adrenoFreqTable.put(225, new float[]{400F, 400F, 32F});
        adrenoFreqTable.put(302, new float[]{400F, 400F, 24F});
        adrenoFreqTable.put(304, new float[]{400F, 400F, 24F});
        adrenoFreqTable.put(305, new float[]{400F, 450F, 24F});
        adrenoFreqTable.put(306, new float[]{400F, 400F, 24F});
        adrenoFreqTable.put(308, new float[]{500F, 500F, 24F});

        adrenoFreqTable.put(320, new float[]{450F, 450F, 96F});

        adrenoFreqTable.put(330, new float[]{578F, 578F, 128F});

        adrenoFreqTable.put(405, new float[]{550F, 550F, 48F});

        adrenoFreqTable.put(418, new float[]{600F, 600F, 128F});
        adrenoFreqTable.put(420, new float[]{600F, 600F, 128F});
        adrenoFreqTable.put(430, new float[]{500F, 650F, 192F});

        adrenoFreqTable.put(505, new float[]{450F, 450F, 48F});
        adrenoFreqTable.put(506, new float[]{650F, 650F, 96F});
        adrenoFreqTable.put(508, new float[]{850F, 850F, 96F});

        adrenoFreqTable.put(510, new float[]{600F, 600F, 128F});
        adrenoFreqTable.put(512, new float[]{600F, 850F, 128F});

        adrenoFreqTable.put(530, new float[]{650F, 650F, 256F});
        adrenoFreqTable.put(540, new float[]{710F, 710F, 256F});
    }

    public static int getCpuCount() {
        // API 10 and lower report one core without reading any files.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }

        int cpuNum = -1;

        // Tries the possible range, then the present range, then counts cpuN directories. A null
        // from listFiles surfaces as a NullPointerException, which is caught, leaving -1.
        try {
            cpuNum = readCpuRange("/sys/devices/system/cpu/possible");
            if (cpuNum == -1) {
                cpuNum = readCpuRange("/sys/devices/system/cpu/present");
            }
            if (cpuNum == -1) {
                cpuNum = (new File("/sys/devices/system/cpu/")).listFiles(cpuDirFilter).length;
            }
        } catch (SecurityException | NullPointerException ignored) {
        }

        return cpuNum;
    }

    /**
     * Parses a first line of the form "0-N" and returns N+1, so "0-7" gives 8. Any other shape,
     * such as "0" or "0-3,5", leaves -1.
     */
    private static int readCpuRange(String fileName) {
        int cpuNum = -1;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fileName);
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

            String readLine = in.readLine();
            in.close();
            if (readLine != null) {
                if (readLine.matches("0-[\\d]+$")) {
                    cpuNum = Integer.valueOf(readLine.substring(2)) + 1;
                }
            }
        } catch (IOException ignore) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
        }

        return cpuNum;
    }


    /**
     * type fills the cpuinfo_<type>_freq file name. The method keeps the highest value across all
     * cores, falls back to the "cpu MHz" line of /proc/cpuinfo, and returns MHz; for example,
     * 2208000 becomes 2208. When nothing is found, -1 / 1000 gives 0 in integer division.
     */
    static int readCpuFreq(String type) {
        int result = -1;

        try {
            // cpuinfo_*_freq holds kHz; the result is divided by 1000
            String pathfmt = "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_" + type + "_freq";
            int bestFreq = -1;
            // getCpuCount is evaluated again on each pass, so the bound is re-read from sysfs
            // every iteration.
            for (int i = 0; i < getCpuCount(); i++) {
                String fileName = String.format(pathfmt, i);
                File file = new File(fileName);
                if (file.exists() && file.canRead()) {
                    byte[] buffer = new byte[128];
                    FileInputStream in = new FileInputStream(file);
                    try {
                        // One read of up to 128 bytes; only the leading run of digits is parsed,
                        // so the trailing newline ends the number.
                        in.read(buffer);

                        int j = 0;
                        while (Character.isDigit(buffer[j]) && j < 128) {
                            j++;
                        }
                        // A file that starts with no digit throws NumberFormatException, and that
                        // core is skipped.
                        Integer curFreq = Integer.parseInt(new String(buffer, 0, j));

                        if (curFreq > bestFreq) {
                            bestFreq = curFreq;
                        }
                    } catch (NumberFormatException ignored) {
                    } finally {
                        in.close();
                    }
                }
            }

            if (bestFreq == -1) {
                int cpuInfoFreq = -1;

                FileInputStream in = new FileInputStream("/proc/cpuinfo");
                try {
                    // Multiplied by 1000 so the MHz value from cpuinfo matches the sysfs values
                    // before the final division.
                    cpuInfoFreq = 1000 * findCpuInfoValue("cpu MHz", in);
                    if (cpuInfoFreq > bestFreq) {
                        bestFreq = cpuInfoFreq;
                    }
                } finally {
                    in.close();
                }
            }
            result = bestFreq;
        } catch (IOException ignore) {
        }
        return result / 1000;
    }


    /**
     * Looks only at the first 1024 bytes from a single read. At each line start it compares the
     * key byte by byte, then returns the first run of digits on that line. "cpu MHz : 1200.000"
     * gives 1200 because the '.' ends the run. A newline before any digit, a missing key or a read
     * error gives -1.
     */
    private static int findCpuInfoValue(String key, FileInputStream inputStream) {
        byte[] buffer = new byte[1024];

        try {
            int bytesRead = inputStream.read(buffer);

            for (int i = 0; i < bytesRead; i++) {
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n') {
                        // Steps past the newline so matching starts at the first character of the
                        // next line.
                        i += 1;
                    }

                    for (int j = i; j < bytesRead; j++) {
                        int offset = j - i;
                        if (buffer[j] != key.charAt(offset)) {
                            break;
                        }

                        if (offset == key.length() - 1) {
                            for (; j < 1024; j++) {
                                if (buffer[j] == '\n') {
                                    return -1;
                                }

                                if (Character.isDigit(buffer[j])) {
                                    int k;
                                    for (k = j + 1; k < 1024; k++) {
                                        if (!Character.isDigit(buffer[k])) {
                                            break;
                                        }
                                    }

                                    // Builds the text from bytes j through k-1, each taken as a
                                    // character with a zero high byte.
                                    return Integer.parseInt(new String(buffer, 0, j, k - j));
                                }
                            }

                            return -1;
                        }
                    }
                }
            }
        } catch (IOException | NumberFormatException ignored) {
        }

        return -1;
    }

    /**
     * Cached result of getHardware, shared by all callers.
     */
    private static String hardwareName;

    /**
     * An empty value read from cpuinfo is cached too, but TextUtils.isEmpty makes the next call
     * read the file again. If no Hardware line is found, Build.HARDWARE is used and cached.
     */
    public static String getHardware() {
        if (!TextUtils.isEmpty(hardwareName)) {
            return hardwareName;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));

            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware")) {
                    String[] parts = line.split(":");
                    if (parts.length > 1) {
                        return hardwareName = parts[1].trim();
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return hardwareName = Build.HARDWARE;
    }


    /**
     * min_freq/max_freq
     */
    public static int getGpuFreq(String glRenderer, String freqType) {
        // An empty or null renderer gives -1.
        if (TextUtils.isEmpty(glRenderer)) {
            return -1;
        }

        // Lowercased so it can match the lowercase table keys.
        String gpu = glRenderer.toLowerCase();

        int freq = -1;
        if (gpu.startsWith("mali")) {
            float[] freqArray = gpuFreqTable.get(gpu);
            if (freqArray != null) {
                // Only "min" selects index 0; any other freqType, including "max", selects index
                // 1.
                int index = "min".equals(freqType)?0:1;
                freq = (int) freqArray[index];
            }else{
                // A Mali name missing from the table gets 850.
                freq = 850;
            }
        } else if (gpu.startsWith("adreno")) {
            // Renderers from other vendors keep -1.
            freq = getAdrenoFreq(gpu, freqType);
        }

        return freq;
    }

    /**
     * Takes the digits at the very end of the name; for example, "adreno (tm) 540" yields 540.
     */
    private static Pattern trailingDigits = Pattern.compile("\\d+$");

    private static int getAdrenoFreq(String adrenoName, String freqType) {
        Matcher matcher = trailingDigits.matcher(adrenoName);
        boolean matches = matcher.find();

        int modelNumber = -1;
        if (matches) {
            String modelString = matcher.group(0);
            if (!TextUtils.isEmpty(modelString))
                modelNumber = Integer.parseInt(modelString);
        }

        float[] freqFromPathArray = null;
        if (modelNumber > 0)
            freqFromPathArray = adrenoFreqTable.get(modelNumber);

        // kgsl entries under devfreq; listFiles returns null if the directory can't be listed.
        File[] files = new File("/sys/class/devfreq/").listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return dir.isDirectory() && name.contains("kgsl");
            }
        });

        // A table hit returns index 1 whatever freqType is. With no table entry and no kgsl
        // entries, the result is modelNumber + 200: 640 gives 840, and a name without digits gives
        // -1 + 200 = 199.
        if (freqFromPathArray != null || files == null || files.length <= 0) {
            return freqFromPathArray == null ? modelNumber + 200 : (int) freqFromPathArray[1];
        }

        // The first kgsl entry whose <freqType>_freq file parses wins, divided by 1000000; for
        // example, 710000000 becomes 710. Unreadable or non-numeric files move on to the next
        // entry.
        for (File file : files) {
            File freqPath = new File(file, freqType + "_freq");
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(freqPath));
                return Integer.parseInt(reader.readLine().trim()) / 1000000;
            } catch (Exception ignored) {

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        // Every kgsl entry failed to read or parse.
        return -1;
    }

    /**
     * Returns {vendor, version, renderer} from a throwaway GL context; on any Throwable all three
     * are set to empty strings.
     */
    public static String[] getGlRenderer() {
        String[] glRender = new String[3];
        try {
            EglState eglState = new EglState();
            // Asks for 8-bit red, green, blue and alpha with no depth or stencil buffer.
            int[] configs = new int[]{EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_NONE};

            eglState.egl = (EGL10) EGLContext.getEGL();
            eglState.eglDisplay = eglState.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            int[] version = new int[2];
            eglState.egl.eglInitialize(eglState.eglDisplay, version);

            int[] numConfigs = new int[1];
            // The first call, with a null array, only counts the matching configs; the second
            // fills the sized array. Zero matches makes eglConfigs[0] throw, which ends in the
            // empty-string result.
            eglState.egl.eglChooseConfig(eglState.eglDisplay, configs, null, 0, numConfigs);
            EGLConfig[] eglConfigs = new EGLConfig[numConfigs[0]];

            eglState.egl.eglChooseConfig(eglState.eglDisplay, configs, eglConfigs, numConfigs[0], numConfigs);
            eglState.eglConfig = eglConfigs[0];

            configs = new int[]{EGL10.EGL_WIDTH, 16, EGL10.EGL_HEIGHT, 16, EGL10.EGL_NONE};
            // A 16x16 offscreen surface exists only so the context can be made current, which
            // glGetString requires.
            eglState.eglSurface = eglState.egl.eglCreatePbufferSurface(eglState.eglDisplay, eglState.eglConfig, configs);

            // Requests client version 2.
            configs = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            eglState.eglContext = eglState.egl.eglCreateContext(eglState.eglDisplay, eglState.eglConfig, eglState.emptyEglContext, configs);

            eglState.egl.eglMakeCurrent(eglState.eglDisplay, eglState.eglSurface, eglState.eglSurface, eglState.eglContext);
            eglState.gl = (GL10) eglState.eglContext.getGL();

            glRender[0] = eglState.gl.glGetString(GL10.GL_VENDOR);
            glRender[1] = eglState.gl.glGetString(GL10.GL_VERSION);
            glRender[2] = eglState.gl.glGetString(GL10.GL_RENDERER);

            // Unbinds before destroying the surface and context, then terminates the display.
            eglState.egl.eglMakeCurrent(eglState.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            eglState.egl.eglDestroySurface(eglState.eglDisplay, eglState.eglSurface);
            eglState.egl.eglDestroyContext(eglState.eglDisplay, eglState.eglContext);
            eglState.egl.eglTerminate(eglState.eglDisplay);
        } catch (Throwable t) {
            Arrays.fill(glRender, "");
        }

        return glRender;
    }

}
