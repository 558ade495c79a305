/*
 * An empty AppGlideModule marked with the Glide annotation, so Glide's annotation processor
 * generates the app-wide Glide API.
 */
package com.caltenor.learncolors

import com.bumptech.glide.module.AppGlideModule

@com.bumptech.glide.annotation.GlideModule
class GlideModule : AppGlideModule()
