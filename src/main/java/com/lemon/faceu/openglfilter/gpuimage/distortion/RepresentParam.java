/*
 * One static parser fills a RepresentParam from a text line, reading each value by its fixed
 * position.
 */
package com.lemon.faceu.openglfilter.gpuimage.distortion;

/**
 * One control point of a distortion step, a line of its represent file: action type, symmetry
 * type and point id, then the two coefficients, the radius coefficient and the intensity, in the
 * order SubDistortionFilter uploads them, separated by spaces, tabs or commas.
 */
public final class RepresentParam {
    public int actionType;
    public int symmetriType;
    public int id;
    public float coeff1;
    public float coeff2;
    public float radiusCoeff;
    public float intensity;

    /** Throws NumberFormatException or ArrayIndexOutOfBoundsException for a malformed line. */
    public static RepresentParam parseParam(String line) {
        // Separators may be mixed, so "1, 0\t12 0.5 0.3 1.2 0.8" yields seven values. A line with
        // fewer than seven values throws, and extra values are ignored.
        String[] values = line.trim().split("[\\s,]+");
        RepresentParam param = new RepresentParam();
        // The integer fields reject decimals, so "1.0" here throws NumberFormatException.
        param.actionType = Integer.parseInt(values[0]);
        param.symmetriType = Integer.parseInt(values[1]);
        param.id = Integer.parseInt(values[2]);
        param.coeff1 = Float.parseFloat(values[3]);
        param.coeff2 = Float.parseFloat(values[4]);
        param.radiusCoeff = Float.parseFloat(values[5]);
        param.intensity = Float.parseFloat(values[6]);
        return param;
    }
}
