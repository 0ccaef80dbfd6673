/*
 * Returns a fixed text block of build fields, one bracketed label and its value per line, each
 * ending in a newline.
 */
package com.sollanor.fuport.common.version;

public final class BuildInfo {
    public static String info() {
        return "[branch      ] release-overseas/release-5.5.4\n"
                + "[revision    ] 24264\n"
                + "[commitId    ] a8b8f52ab0cf868eb4f4fecbb12bc22a57248820\n"
                + "[time        ] 2020/09/15 10:56:25.995\n"
                + "[versionName ] 5.5.4\n"
                + "[versionCode ] 5544\n";
    }
}
