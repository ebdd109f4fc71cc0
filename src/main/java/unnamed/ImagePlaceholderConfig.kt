package unnamed

import sg.qi.slick.R

/**
 * One shared callback for image loads; a failed load shows the driver placeholder.
 */
internal object ImagePlaceholderConfig : (ImageLoadOptions) -> Unit {
    override fun invoke(options: ImageLoadOptions) {
        options.setErrorResource(R.drawable.driver_placeholder)
    }
}
