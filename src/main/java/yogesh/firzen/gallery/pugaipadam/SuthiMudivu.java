/*
 * Callback pair in which each method receives an int position.
 */
package yogesh.firzen.gallery.pugaipadam;

interface SuthiMudivu {
    public void suthirchu(int position);
    public void suthu(int position);


}
