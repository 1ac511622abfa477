/*
 * Builds the fixed catalogue of question types for the multiplication game, split into three
 * consecutive levels. The constructor first loads the multiply, equals and asked-value texts and
 * their spoken variants from the default shared preferences, falling back to string resources.
 * Only then does it create the VraagType entries, each given a reference to this object, so the
 * public text fields are already set when any entry receives it. While filling the list it records
 * in the static START_LEVEL_IF_NOT_DEFINED array where levels two and three begin, and toString
 * prints every entry with its index.
 */
package nl.talsato.android.tafelspel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Database met de verschillende vraagtypes.
 */
public class VraagTypes {
    /**
     * Index of the first entry of each level in vraagtypes. The constructor overwrites slots 1 and
     * 2 with the list size at each level boundary. With the current list that gives 6 and 19, the
     * same as these defaults. The array is static and mutable, so every new VraagTypes instance
     * rewrites it.
     */
    public static final int[] START_LEVEL_IF_NOT_DEFINED = { 0, 6, 19 };

    private final int equalsPart = 0;
    private final int multiplyPart = 1;
    private final int basisPart = 2;
    private final int uitkomstPart = 3;
    private final int vraagPart = 4;
    /**
     * Filled once by the constructor with 26 entries: 6 in level one, 13 in level two and 7 in
     * level three. A list position is the index that toString prints and that
     * START_LEVEL_IF_NOT_DEFINED points to.
     */
    public List<VraagType> vraagtypes;
    public String multiplyString;
    public String multiplyStringSpeech;
    public String equalsString;
    public String equalsStringSpeech;
    public String askedValueString;
    public String askedValueStringSpeechStart;
    public String askedValueStringSpeechMid;
    public String askedValueStringSpeechEnd;
    public String askedCharString;

    public VraagTypes(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Each text takes the stored preference when that key exists, otherwise the string
        // resource, so a value set by the user wins over the default.
        multiplyString = prefs.getString("multiplystring", context.getString(R.string.multiplystring));
        multiplyStringSpeech = prefs.getString("multiplystring_speech", context.getString(R.string.multiplystring_speech));
        equalsString = prefs.getString("equalsstring", context.getString(R.string.equalsstring));
        equalsStringSpeech = prefs.getString("equalsstring_speech", context.getString(R.string.equalsstring_speech));
        askedValueString = prefs.getString("asked_value", context.getString(R.string.asked_value));
        askedValueStringSpeechStart = prefs.getString("asked_value_string_speech_start", context.getString(R.string.asked_value_speech_start));
        askedValueStringSpeechMid = prefs.getString("asked_value_string_speech_mid", context.getString(R.string.asked_value_speech_mid));
        askedValueStringSpeechEnd = prefs.getString("asked_value_string_speech_end", context.getString(R.string.asked_value_speech_end));
        askedCharString = prefs.getString("asked_char", context.getString(R.string.asked_char));

        // 20 is only the initial capacity; the list grows past it to 26 entries.
        vraagtypes = new ArrayList<>(20);

        vraagtypes.add(new VraagType(this, 10, 4, InvoerType.Meerkeuze, BasisSet.b_asc10,
                VraagType.PartsOrder.BTU, 1, 1, 3, 3, 1, 1, 1, false, 0));
        vraagtypes.add(new VraagType(this, 10, 4, InvoerType.Meerkeuze, BasisSet.b_asc10,
                VraagType.PartsOrder.BTU, 2, 1, 3, 3, 0, 0, 1, false, 2));
        vraagtypes.add(new VraagType(this, 10, 4, InvoerType.Meerkeuze, BasisSet.b_asc10,
                VraagType.PartsOrder.BTU, 3, 1, 3, 3, -1, -1, 2, false, 2));
        // eindcijfers combivraag
        vraagtypes.add(new VraagType(this, 10, 4, InvoerType.MEERKEUZE1CIJFER,
                BasisSet.b_asc10, VraagType.PartsOrder.TBU,
                3, 1, 1, 3, -3, 0, 1, false, 1));
        vraagtypes.add(new VraagType(this, 10, 4, InvoerType.MEERKEUZE1CIJFER,
                BasisSet.b_asc10, VraagType.PartsOrder.TBU, 3, 1, 2,
                3, -1, -1 , 0, false, 1));
        // eigen kopie van de basisset, zodat het schudden de gedeelde set niet wijzigt
        int[] b_set = BasisSet.b_combi1.clone();
        BasisSet.shuffle(b_set);
        vraagtypes.add(new VraagType(this, 10, 4, InvoerType.MEERKEUZE1CIJFER, b_set,
                VraagType.PartsOrder.BTU, 3, 1, 3, 2, -1, -1, 0, false, 1));
        // begin van het tweede niveau
        START_LEVEL_IF_NOT_DEFINED[1] = vraagtypes.size();
        // The assignment just above stores 6, the count of level-one entries, so level two starts
        // at this entry.
        vraagtypes.add(new VraagType(this, 5, 4, InvoerType.Meerkeuze,
                BasisSet.b_asc1_5, VraagType.PartsOrder.BTU, 6, 1, 2, 3, 2, 1, 1, false, 2));
        vraagtypes.add(new VraagType(this, 5, 4, InvoerType.Meerkeuze, BasisSet.b_asc6_10,
                VraagType.PartsOrder.BTU, 6, 1, 2, 3, 2, 0, 1, false, 2));
        vraagtypes.add(new VraagType(this, 5, 4, InvoerType.Meerkeuze, BasisSet.b_asc1_5,
                VraagType.PartsOrder.BTU, 6, 1, 3, 0, -2, 1, 1, false, 2));
        vraagtypes.add(new VraagType(this, 5, 4, InvoerType.Meerkeuze, BasisSet.b_asc6_10,
                VraagType.PartsOrder.BTU, 6, 1, 3, 0, -2, -1, 1, false, 2));
        // Cloned but not shuffled, so this entry keeps the descending order of b_desc10 in an
        // array of its own.
        b_set = BasisSet.b_desc10.clone();
        vraagtypes.add(new VraagType(this, 10, 4, InvoerType.Meerkeuze, b_set,
                VraagType.PartsOrder.BTU, 6, 1, 3, 3, -2, 0, 1, false, 1));
        b_set = BasisSet.b_combi1.clone();
        BasisSet.shuffle(b_set);
        vraagtypes.add(new VraagType(this, 7, 6, InvoerType.Meerkeuze, b_set,
                VraagType.PartsOrder.BTU, 6, 1, 3, 2, -5, 0, 1, false, 1));
        // Reshuffles in place the array already handed to the previous entry and passes that same
        // object on again, so both entries reference one array. The next block instead clones
        // b_combi1 afresh.
        BasisSet.shuffle(b_set);
        vraagtypes.add(new VraagType(this, 7, 4, InvoerType.Meerkeuze, b_set,
                VraagType.PartsOrder.BTU, 6, 1, 2, 3, -1, 0, 1, false, 1));
        b_set = BasisSet.b_combi1.clone();
        BasisSet.shuffle(b_set);
        vraagtypes.add(new VraagType(this, 7, 4, InvoerType.Meerkeuze, b_set,
                VraagType.PartsOrder.BTU, 6, 1, 3, 3, -1, 0, 1, false, 1));
        b_set = BasisSet.b_diff.clone();
        BasisSet.shuffle(b_set);
        vraagtypes.add(new VraagType(this, 5, 5, InvoerType.Meerkeuze, b_set,
                VraagType.PartsOrder.BTU, 6, 1, 1, 3, -1, 0, 1, false, 1));
        // Same pattern as above: the b_diff clone is reshuffled and shared with the previous
        // entry.
        BasisSet.shuffle(b_set);
        vraagtypes.add(new VraagType(this, 5, 5, InvoerType.Meerkeuze, b_set,
                VraagType.PartsOrder.BTU, 6, 1, 2, 3, -1, 0, 1, false, 1));
        b_set = BasisSet.b_combi2.clone();
        BasisSet.shuffle(b_set);
        vraagtypes.add(new VraagType(this, 5, 5, InvoerType.Meerkeuze, b_set,
                VraagType.PartsOrder.BTU, 6, 1, 3, 2, -1, 0, 1, false, 1));
        b_set = BasisSet.b_combi1.clone();
        BasisSet.shuffle(b_set);
        vraagtypes.add(new VraagType(this, 5, 6, InvoerType.Meerkeuze, b_set,
                VraagType.PartsOrder.BTU, 3, 1, 4, 1, -1, 0, 1, true, 1));
        b_set = BasisSet.b_combi2.clone();
        BasisSet.shuffle(b_set);
        vraagtypes.add(new VraagType(this, 5, 6, InvoerType.Meerkeuze, b_set,
                VraagType.PartsOrder.BTU, 3, 1, 4, 1, -1, 0, 1, true, 1));

        // begin van het derde niveau
        START_LEVEL_IF_NOT_DEFINED[2] = vraagtypes.size();
        // Level three begins here: the assignment above stores 19, which is 6 level-one plus 13
        // level-two entries.
        vraagtypes.add(new VraagType(this, 5, 6, InvoerType.NumeriekAantalCijfers,
                BasisSet.b_asc1_5, VraagType.PartsOrder.BTU, 10, 1, 3,
                3, 1, 1, 1, false, 2));
        vraagtypes.add(new VraagType(this, 5, 6, InvoerType.NumeriekAantalCijfers,
                BasisSet.b_asc6_10, VraagType.PartsOrder.BTU, 10, 1, 3,
                3, -1, -1, 1, false, 2));
        // One shuffled clone of b_asc10 serves all four entries in this level that take b_set, so
        // they share a single order.
        b_set = BasisSet.b_asc10.clone();
        BasisSet.shuffle(b_set);
        vraagtypes.add(new VraagType(this, 10, 6,
                InvoerType.NumeriekAantalCijfers, b_set,
                VraagType.PartsOrder.BTU, 10, 3, 3, 1, -1, 0, 1, false, 1));
        vraagtypes.add(new VraagType(this, 10, 6,
                InvoerType.NumeriekAantalCijfers, b_set,
                VraagType.PartsOrder.BTU, 10, 3, 3, 1, -1, 0, 1, false, 1));
        // Takes the shared BasisSet.b_asc10 directly, neither cloned nor shuffled, so it keeps the
        // ascending order.
        vraagtypes.add(new VraagType(this, 10, 6,
                InvoerType.NumeriekAantalCijfers, BasisSet.b_asc10,
                VraagType.PartsOrder.BTU, 10, 1, 3, 3, 0, 0, 1, true, 1));
        vraagtypes.add(new VraagType(this, 10, 6,
                InvoerType.NumeriekAantalCijfers, b_set,
                VraagType.PartsOrder.BTU, 10, 3, 3, 1, -1, 0, 1, true, 1));
        vraagtypes.add(new VraagType(this, 10, 6,
                InvoerType.NumeriekAantalCijfers, b_set,
                VraagType.PartsOrder.BTU, 10, 3, 3, 1, -1, 0, 1, true, 1));
        // Prints the full indexed list to standard output each time an instance is built.
        System.out.print(toString());
    }

    @Override
    public String toString() {
        // Builds one line per entry as index, colon, then that entry's own toString; the first
        // line starts with "0:" and the first level-three line with "19:". An empty list gives an
        // empty string.
        String repr = "";
        int count = 0;
        for(VraagType vt: vraagtypes) {
            repr += count + ":" + vt.toString() + "\n";
            count++;
        }
        return repr;
    }
}
