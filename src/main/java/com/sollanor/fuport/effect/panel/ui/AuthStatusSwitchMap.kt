package com.sollanor.fuport.effect.panel.ui
