package com.sollanor.fuport.decorate.data

/** The decorate result that the editor and publish code name DecorateParams: FaceuPublisherData. */
typealias DecorateParams = FaceuPublisherData
