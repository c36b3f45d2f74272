/*
 * Holds two Instruction arrays, one for a model and one for the ending.
 */
package rf.poputi.Data.Models;

public class InstructionPOJO {


    public Instruction[] endingInstruction, modelInstruction;

    /**
     * The constructor takes modelInstruction first, the reverse of the field order.
     */
    public InstructionPOJO(Instruction[] modelInstruction, Instruction[] endingInstruction) {
        this.modelInstruction = modelInstruction;
        this.endingInstruction = endingInstruction;
    }
    public Instruction[] getEndingInstruction() {
        return endingInstruction;
    }

    public Instruction[] getModelInstruction() {
        return modelInstruction;
    }

}
