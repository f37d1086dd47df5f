package com.talvedor.player;

/**
 * Empty class that triggers data binding generation.
 */
public class DataBindingTriggerClass {
}
