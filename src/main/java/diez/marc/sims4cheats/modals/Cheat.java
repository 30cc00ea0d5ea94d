/*
 * Holds a cheat's display title, its cheat text and a favourite flag, with plain getters and
 * setters for each, and implements Serializable so instances can go through Java object
 * serialization.
 */
package diez.marc.sims4cheats.modals;

import java.io.Serializable;

public class Cheat implements Serializable {
    private String cheat;
    private boolean isFav;
    private String title;

    /**
     * The favourite flag starts false, the boolean default, until setFav is called.
     */
    public Cheat(String title, String cheat) {
        this.title = title;
        this.cheat = cheat;
    }

    public String getCheat() {
        return this.cheat;
    }

    public boolean getFav() {
        return this.isFav;
    }

    public String getTitle() {
        return this.title;
    }

    public void setCheat(String cheat) {
        this.cheat = cheat;
    }

    public void setFav(boolean fav) {
        this.isFav = fav;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The favourite flag is left out of this text.
     */
    public String toString() {
        return "Cheat{title='" + this.title + "', cheat='" + this.cheat + "'}";
    }
}
