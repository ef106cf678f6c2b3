/*
 * Lists the three CPU families the binary installer tells apart; detectAbi falls back to ARM.
 */
package me.pridaria.smartcleaner.mini.core.binary;

public enum Abi {
    MIPS, X86, ARM
}
