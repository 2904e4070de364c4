package app.ads

/** A tap on an ad row opens its record dialog. */
class ItemCallback(private val fragment: AdListFragment) : (Int) -> Unit {
    override fun invoke(index: Int) {
        fragment.showRecordDialog(index)
    }
}
