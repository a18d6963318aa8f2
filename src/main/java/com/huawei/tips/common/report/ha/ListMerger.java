package com.huawei.tips.common.report.ha;

import java.util.List;
import java.util.function.BinaryOperator;

// Keeps the first list when two field items share an event id.
public final class ListMerger implements BinaryOperator<List<String>> {
    public static final ListMerger INSTANCE = new ListMerger();

    private ListMerger() {}

    @Override
    public final List<String> apply(List<String> first, List<String> second) {
        // The stream follows JSON array order, so the earliest entry in the asset wins and the
        // later list is dropped.
        return first;
    }
}
