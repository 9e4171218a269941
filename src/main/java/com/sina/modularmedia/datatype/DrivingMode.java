package com.sina.modularmedia.datatype;

/**
 * How data moves over a pin link. Push: the upstream filter pushes into the input pin. Pull: the
 * downstream filter pulls from the output pin. Both: a pin that accepts either. Unknown: not yet
 * agreed.
 */
public enum DrivingMode {
    Unknown,
    Push,
    Pull,
    Both,
}
