/*
 * Groups Cheat objects under a name as a Serializable bean with plain getters and setters and no
 * checks.
 */
package diez.marc.sims4cheats.modals;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {
    private String name;
    /**
     * Null until setCheatList runs; the getter and setter share this list reference rather than
     * copying it.
     */
    private ArrayList<Cheat> cheatList;

    public ArrayList<Cheat> getCheatList() {
        return this.cheatList;
    }

    public String getName() {
        return this.name;
    }

    public void setCheatList(ArrayList<Cheat> cheatList) {
        this.cheatList = cheatList;
    }

    public void setName(String name) {
        this.name = name;
    }
}
