/*
 * Instruction step made of resource ids: a title, an instruction text and an optional video.
 */
package rf.poputi.Data.Models;

public class Instruction {

    private int title, instruction;
    /**
     * Integer rather than int, so it can be null while title and instruction always hold an int.
     */
    private Integer videoRes;

    public Instruction(Integer videoRes, int title, int instruction) {
        this.videoRes = videoRes;
        this.title = title;
        this.instruction = instruction;
    }

    public int getInstruction() {
        return instruction;
    }

    public int getTitle() {
        return title;
    }

    public Integer getVideoRes() {
        return videoRes;
    }
}
