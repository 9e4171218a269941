package com.sina.modularmedia.filterbase;

/**
 * Place of a filter in the graph: a source has only outputs, a sink only inputs, a transform
 * both.
 */
public enum FilterRole {
    SourceFilter,
    TransformFilter,
    SinkFilter,
}
