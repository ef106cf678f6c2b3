package me.pridaria.smartcleaner.mini.core.binary;

public enum Abi {
    /**
     * Codes follow declaration order: MIPS 0, X86 1, ARM 2.
     */
    MIPS("MIPS", 0x00), X86("X86", 0x01), ARM("ARM", 0x02);

    private String label;
    private int code;

    Abi(String label, int code) {
        this.label = label;
        this.code = code;
    }
}
