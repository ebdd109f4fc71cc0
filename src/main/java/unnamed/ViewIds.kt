package unnamed

/**
 * The screens' view ids, read as ViewIds.x.
 */
typealias ViewIds = sg.qi.slick.R.id
