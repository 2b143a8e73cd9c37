package yogesh.firzen.gallery.pugaipadam;

/**
 * Plain holder for one photo's media store fields.
 */
public class PugaiPadamOdaThagaval {
    /**
     * Prefix of the content URI for external images; a media id is appended to it.
     */
    public static final String pugaiUlla = "content://media/external/images/media/";

    public String pugaiPadamEdam;
    public String pugaiPadamPer;
    public String pugaiPadamKutti;
    public String pugaiPadamPaguthi;
    public long pugaiPadamNeram;
    public String pugaiPadamSeithi;
    public String pugaiPadamUllaMukkiyam;
    public int paguthiyilIthanai;
    public int pugaiPadamThisai;

    /**
     * Equality uses pugaiPadamEdam and pugaiPadamPaguthi, so the recent tile and the tile of the
     * folder whose cover is the same photo stay apart; it throws if obj is not this type or if the
     * path is null. hashCode is not overridden, so hash-based collections will not treat equal
     * items as duplicates.
     */
    @Override
    public boolean equals(Object obj) {
        return pugaiPadamEdam.equals(((PugaiPadamOdaThagaval) obj).pugaiPadamEdam)
                && java.util.Objects.equals(pugaiPadamPaguthi, ((PugaiPadamOdaThagaval) obj).pugaiPadamPaguthi);
    }
}
