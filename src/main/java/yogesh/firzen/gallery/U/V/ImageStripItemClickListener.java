/*
 * Callback receiving the adapter position of the tapped strip item.
 */
package yogesh.firzen.gallery.U.V;

/**
 * Module    : ImageStripItemClickListener
 */

public interface ImageStripItemClickListener{
    public void onClick(int pos);
}
