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
     * Equality uses pugaiPadamEdam only; it throws if obj is not this type or if either path is
     * null. hashCode is not overridden, so hash-based collections will not treat equal items as
     * duplicates.
     */
    @Override
    public boolean equals(Object obj) {
        return pugaiPadamEdam.equals(((PugaiPadamOdaThagaval) obj).pugaiPadamEdam);
    }
}
