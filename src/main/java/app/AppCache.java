/*
 * Holds three static maps that the rest of the app reads directly: transport types and
 * instructions behind getters, and the public modelIcons field. init clears and refills the two
 * private maps and replaces modelIcons. preload loads every drawable they name, and restore calls
 * init or initModelIcons only for the part that is empty or null. The getters return the live
 * maps, so a later init changes what earlier callers hold, and any caller can change the cache
 * through them.
 */
package app;

import android.content.res.Resources;

import java.util.HashMap;

import rf.poputi.App;
import rf.poputi.Data.Models.Instruction;
import rf.poputi.Data.Models.InstructionPOJO;
import rf.poputi.Data.Models.TransportPOJO;
import rf.poputi.R;

/**
 * The app's one static cache of what the server does not send: per transport type id (1 scooter,
 * 2 bike, 3 e-bike taken from and returned to stations) its names, plural endings and icons; per
 * model id (1..3, as on the server) its instruction pages and its picture. Everything is read from
 * the app's resources; App.onCreate fills it with init, preload and restore, in that order.
 */
public class AppCache {

    /**
     * Final, so init empties and refills this same instance, and references taken earlier stay
     * attached to it.
     */
    private static final HashMap<Integer, TransportPOJO> transportTypes = new HashMap<>();
    /**
     * Keyed by model id and refilled in place the same way.
     */
    private static final HashMap<Integer, InstructionPOJO> instructions = new HashMap<>();

    /**
     * Model id to the drawable of the model. Null until initModelIcons fills it; the transport
     * sheets create the map and call initModelIcons on first use when it is still null.
     */
    public static HashMap<Integer, Integer> modelIcons;

    /**
     * Builds the transport types and the instructions from the resources. The names and
     * descriptions are resolved now, in the language of the current configuration.
     */
    public static void init() {
        // Clearing first leaves exactly keys 1 to 3 after each call, whatever the map held before.
        transportTypes.clear();
        // The first argument repeats the key. Names and descriptions are stored as resolved
        // strings, while the noun and the one, few and many plural forms are kept as string
        // resource ids.
        transportTypes.put(1, new TransportPOJO(1, App.getResString(R.string.transport_scooter), App.getResString(R.string.transport_scooter_descr),
                R.drawable.ic_marker_scooter, R.drawable.scooter_render, R.drawable.ic_marker_scooter_selected, R.drawable.ic_item_scooter, true,
                R.string.transport_scooter_noun, R.string.transport_scooter_one, R.string.transport_scooter_few, R.string.transport_scooter_many, false));
        transportTypes.put(2, new TransportPOJO(2, App.getResString(R.string.transport_bike), App.getResString(R.string.transport_bike_descr),
                R.drawable.ic_marker_bike, R.drawable.bike_render, R.drawable.ic_marker_bike_selected, R.drawable.ic_item_bike, true,
                R.string.transport_bike_noun, R.string.transport_bike_one, R.string.transport_bike_few, R.string.transport_bike_many, false));
        // The e-bike is taken from and put back into a station rack, so its trip ends at the
        // station and the app shows no end control for it.
        transportTypes.put(3, new TransportPOJO(3, App.getResString(R.string.transport_ebike), App.getResString(R.string.transport_ebike_descr),
                R.drawable.ic_marker_ebike, R.drawable.ebike_render, R.drawable.ic_marker_ebike_selected, R.drawable.ic_item_ebike, false,
                R.string.transport_ebike_noun, R.string.transport_ebike_one, R.string.transport_ebike_few, R.string.transport_ebike_many, true));

        // Keyed by model id. The ending pages come before the photo that ends the trip; the last
        // page asks for it.
        instructions.clear();
        // Each Instruction takes an optional raw resource (null for text-only pages), a title id
        // and a text id. The first array holds the opening pages and the second the ending pages.
        instructions.put(1, new InstructionPOJO(new Instruction[]{
                new Instruction(R.raw.instruction_unlock, R.string.instr_scooter_unlock_title, R.string.instr_scooter_unlock_text),
                new Instruction(R.raw.instruction_ride, R.string.instr_scooter_start_title, R.string.instr_scooter_start_text),
                new Instruction(null, R.string.instr_scooter_brake_title, R.string.instr_scooter_brake_text),
                new Instruction(null, R.string.instr_scooter_safety_title, R.string.instr_scooter_safety_text)
        }, new Instruction[]{
                new Instruction(R.raw.instruction_parking, R.string.instr_scooter_park_title, R.string.instr_scooter_park_text),
                new Instruction(null, R.string.instr_photo_title, R.string.instr_photo_text)
        }));
        // The bike and the scooter share the same photo page, so editing instr_photo_title or
        // instr_photo_text changes both.
        instructions.put(2, new InstructionPOJO(new Instruction[]{
                new Instruction(R.raw.instruction_unlock, R.string.instr_bike_unlock_title, R.string.instr_bike_unlock_text),
                new Instruction(null, R.string.instr_bike_lock_title, R.string.instr_bike_lock_text),
                new Instruction(R.raw.instruction_ride, R.string.instr_bike_ride_title, R.string.instr_bike_ride_text)
        }, new Instruction[]{
                new Instruction(R.raw.instruction_parking, R.string.instr_bike_park_title, R.string.instr_bike_park_text),
                new Instruction(null, R.string.instr_photo_title, R.string.instr_photo_text)
        }));
        // Station transport: its trip is never ended through the instructions, so it has no
        // ending pages.
        instructions.put(3, new InstructionPOJO(new Instruction[]{
                new Instruction(R.raw.instruction_unlock, R.string.instr_ebike_station_title, R.string.instr_ebike_station_text),
                new Instruction(R.raw.instruction_ride, R.string.instr_ebike_motor_title, R.string.instr_ebike_motor_text),
                new Instruction(null, R.string.instr_ebike_return_title, R.string.instr_ebike_return_text)
        }, new Instruction[0]));

        // initModelIcons only fills the map and never creates it, so the map must be assigned here
        // first or put would throw NullPointerException.
        modelIcons = new HashMap<>();
        initModelIcons();
    }

    /**
     * Loads every drawable the cache names once, so the resources keep them ready before the map
     * draws its first markers and the sheets their first pictures.
     */
    public static void preload() {
        // Needs App.instance set and init already run; before init, modelIcons is null and the
        // second loop would throw.
        Resources resources = App.instance.getResources();
        for (TransportPOJO type : transportTypes.values()) {
            // Return values are discarded. Four drawables per type gives 12 loads for the three
            // cached types.
            resources.getDrawable(type.getMarker_icon(), null);
            resources.getDrawable(type.getMarker_icon_selected(), null);
            resources.getDrawable(type.getItem_icon(), null);
            resources.getDrawable(type.getRender_image(), null);
        }
        // These are the same three render drawables loaded above, so these loads repeat ones
        // already made.
        for (Integer icon : modelIcons.values()) {
            resources.getDrawable(icon, null);
        }
    }

    /**
     * The cache keeps nothing in the "settings" preferences, so there is nothing to read back;
     * restoring means building again whatever part of the cache is missing.
     */
    public static void restore() {
        // An empty map triggers a full init, which also creates modelIcons, so the check below
        // then finds it set.
        if (transportTypes.isEmpty() || instructions.isEmpty()) {
            init();
        }
        if (modelIcons == null) {
            modelIcons = new HashMap<>();
            initModelIcons();
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public static HashMap<Integer, TransportPOJO> getTransportTypes() {
        return transportTypes;
    }

    public static HashMap<Integer, InstructionPOJO> getInstructions() {
        return instructions;
    }

    /**
     * Fills modelIcons, which the caller has created. Models missing here fall back to
     * bike_render in the sheets.
     */
    public static void initModelIcons() {
        // put overwrites, so a second call leaves the same three entries.
        modelIcons.put(1, R.drawable.scooter_render);
        modelIcons.put(2, R.drawable.bike_render);
        modelIcons.put(3, R.drawable.ebike_render);
    }
}
