/*
 * Describes one transport type by its name, description, icon references, optional instruction
 * arrays, two flags and four noun parts, and turns those noun parts into pluralized text. Four
 * constructors set growing subsets of the fields, and whatever a constructor leaves out keeps the
 * Java default of null, 0 or false. getConjugation is the only method that does more than return a
 * field: it looks up each noun part with App.getResString and passes all four, with a number, to
 * UtilsKt.pluralizeRu.
 */
package rf.poputi.Data.Models;

import app.util.UtilsKt;

import rf.poputi.App;

public class TransportPOJO {

    public int type_id;
    public String name;
    public String descr;
    public int marker_icon;
    public int render_image;
    public int marker_icon_selected;
    public int item_icon;

    /**
     * No constructor sets either instruction array, so both stay null until a caller assigns the
     * public field.
     */
    public Instruction[] transportInstructions;
    public Instruction[] endingInstructions;

    /**
     * Only the thirteen-argument constructor changes this from false.
     */
    public boolean isStationTransport = false;
    public boolean shouldUploadPhoto = false;

    //nouns
    public int main;
    /**
     * getConjugation passes these four values to App.getResString; only the two longest
     * constructors set them, and they stay 0 otherwise.
     */
    public int one_ending;
    public int two_more_ending;
    public int else_more_ending;

    /**
     * Leaves descr, the four noun fields and both flags at their defaults, so a later
     * getConjugation call passes 0 for every noun part.
     */
    public TransportPOJO(int type_id, String name, int marker_icon, int render_image, int marker_icon_selected, int item_icon) {
        this.type_id = type_id;
        this.name = name;
        this.marker_icon = marker_icon;
        this.render_image = render_image;
        this.marker_icon_selected = marker_icon_selected;
        this.item_icon = item_icon;
    }

    /**
     * Matches the six-argument form and also sets shouldUploadPhoto; descr and the noun fields
     * still stay unset.
     */
    public TransportPOJO(int type_id, String name, int marker_icon, int render_image, int marker_icon_selected, int item_icon, boolean shouldUploadPhoto) {
        this.type_id = type_id;
        this.name = name;
        this.marker_icon = marker_icon;
        this.render_image = render_image;
        this.marker_icon_selected = marker_icon_selected;
        this.item_icon = item_icon;

        this.shouldUploadPhoto = shouldUploadPhoto;
    }

    public TransportPOJO(int type_id, String name, String descr, int marker_icon, int render_image, int marker_icon_selected, int item_icon, boolean shouldUploadPhoto, int main, int one_ending, int two_more_ending, int else_more_ending) {
        this.type_id = type_id;
        this.name = name;
        this.descr = descr;
        this.marker_icon = marker_icon;
        this.render_image = render_image;
        this.marker_icon_selected = marker_icon_selected;
        this.item_icon = item_icon;
        this.shouldUploadPhoto = shouldUploadPhoto;

        this.main = main;
        this.one_ending = one_ending;
        this.two_more_ending = two_more_ending;
        this.else_more_ending = else_more_ending;
    }

    /**
     * Repeats the whole twelve-argument body and then sets isStationTransport; the constructors do
     * not call each other, so a new field has to be assigned in each one that should set it.
     */
    public TransportPOJO(int type_id, String name, String descr, int marker_icon, int render_image, int marker_icon_selected, int item_icon, boolean shouldUploadPhoto, int main, int one_ending, int two_more_ending, int else_more_ending, boolean isStationTransport) {
        this.type_id = type_id;
        this.name = name;
        this.descr = descr;
        this.marker_icon = marker_icon;
        this.render_image = render_image;
        this.marker_icon_selected = marker_icon_selected;
        this.item_icon = item_icon;
        this.shouldUploadPhoto = shouldUploadPhoto;

        this.main = main;
        this.one_ending = one_ending;
        this.two_more_ending = two_more_ending;
        this.else_more_ending = else_more_ending;

        this.isStationTransport = isStationTransport;
    }

    public int getType_id() {
        return type_id;
    }

    public String getName() {
        return name;
    }

    public String getDescr() {
        return descr;
    }

    public int getMarker_icon() {
        return marker_icon;
    }

    public int getRender_image() {
        return render_image;
    }

    public int getMarker_icon_selected() {
        return marker_icon_selected;
    }

    public int getItem_icon() {
        return item_icon;
    }

    public Instruction[] getTransportInstructions() {
        return transportInstructions;
    }

    public Instruction[] getEndingInstructions() {
        return endingInstructions;
    }

    /**
     * Each call looks up all four strings again, in the order main, one ending, two-more ending,
     * else ending, and passes time unchanged to pluralizeRu as the count.
     */
    public String getConjugation(float time) {
        return UtilsKt.pluralizeRu(App.getResString(main), App.getResString(one_ending), App.getResString(two_more_ending), App.getResString(else_more_ending), time);
    }

    public boolean isStationTransport() {
        return isStationTransport;
    }

    public boolean isShouldUploadPhoto() {
        return shouldUploadPhoto;
    }

}
