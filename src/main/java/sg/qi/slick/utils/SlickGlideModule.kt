/*
 * Declares the app-level Glide module with default settings, so Glide's annotation processor
 * generates the app's Glide API.
 */
package sg.qi.slick.utils

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class SlickGlideModule : AppGlideModule()
