package com.sollanor.fuport.effect.panel.api

/** Marks an effect tab that the panel adds beyond the server's groups (the random tab). */
interface EffectTabExtension
