/*
 * Wraps a HighlandEfProcessor reference set only at construction, with no setter.
 */
package com.renviren.datalogger6.ble;

public class EfProcessorInfo {
    private HighlandEfProcessor processor;

    public EfProcessorInfo(HighlandEfProcessor processor) {
        this.processor = processor;
    }

    public HighlandEfProcessor getProcessor() {
        return processor;
    }
}
