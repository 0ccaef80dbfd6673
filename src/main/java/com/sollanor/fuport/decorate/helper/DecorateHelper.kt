package com.sollanor.fuport.decorate.helper

/** The publish helper that the camera's gallery publish page imports from here: publish.DecorateHelper. */
typealias DecorateHelper = com.sollanor.fuport.decorate.publish.DecorateHelper
