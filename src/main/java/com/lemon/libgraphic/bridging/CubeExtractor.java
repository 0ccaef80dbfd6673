/*
 * Reads a 17-point 3D color lookup table from a text asset into a flat array of 17*17*17*3 = 14739
 * floats. Each non-blank line holds one RGB triple, placed by the line's position rather than by
 * its values. Any exception stops reading and returns what was filled so far, with the rest left
 * at 0.
 */
package com.lemon.libgraphic.bridging;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CubeExtractor {
    public static AssetManager sAssetManager;
    private static final String TAG = "CubeExtractor";
    private static final int CUBE_SIZE = 17;
    private static final int COLOR_CHANNELS = 3;

    public float[] getCube(String asset) {
        float[] result = new float[CUBE_SIZE * CUBE_SIZE * CUBE_SIZE * COLOR_CHANNELS];
        try {
            // With sAssetManager unset this throws at once and an all-zero array is returned.
            InputStream inputStream = sAssetManager.open(asset);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            int lineCount = 0;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    float[] rgb = new float[3];
                    int charCount = 0;
                    String[] strArr = line.split(" ");
                    for (int colorChannel = 0; colorChannel < COLOR_CHANNELS; colorChannel ++) {
                        rgb[colorChannel] = Float.valueOf(strArr[charCount++]);
                    }
                    // 每行数据格式是 r g b ——> R(0-16) G(0-16) B(0-16)
                    // cube将其存为 r(0-16) G(0-16) B(0-16)

                    int blockNum = lineCount / (CUBE_SIZE * CUBE_SIZE); // R 值
                    int colCount = lineCount % (CUBE_SIZE * CUBE_SIZE) / CUBE_SIZE; // G 值
                    int rowCount = lineCount % CUBE_SIZE; // B 值

                    int index = (blockNum * CUBE_SIZE + colCount * (CUBE_SIZE * CUBE_SIZE) + rowCount) * COLOR_CHANNELS;
                    result[index + 0] = rgb[0]; //R
                    result[index + 1] = rgb[1]; //G
                    result[index + 2] = rgb[2]; //B
                    lineCount ++;
                }
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
