/*
 * Supplies the image loader configuration that passes the driver placeholder drawable to
 * setErrorResource.
 */
package unnamed

import sg.qi.slick.R

internal object ImagePlaceholderConfig : (ImageLoader) -> Unit {
    override fun invoke(options: ImageLoader) {
        options.setErrorResource(R.drawable.driver_placeholder)
    }
}
