/*
 * Declares an empty class implementing Launcher, adding no members of its own.
 */
package com.garreza.face.core

import com.sollanor.fuport.core.launcher.Launcher

class SollaNorCore: Launcher {


}
