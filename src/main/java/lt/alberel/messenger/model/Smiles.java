/*
 * Wraps a SpanPicture list so it can be stored as one object; the constructor keeps the list it is
 * given, not a copy.
 */
package lt.alberel.messenger.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The smiles kept in preferences under "key_smiles".
 */
public class Smiles {

    @Expose
    private ArrayList<SpanPicture> smilesList;

    public Smiles(ArrayList<SpanPicture> smilesList) {
        this.smilesList = smilesList;
    }

    public ArrayList<SpanPicture> getSmilesList() {
        return smilesList;
    }
}
