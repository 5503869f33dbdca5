/*
 * Maps list positions to sections for a SectionIndexer, using a count per section. The constructor
 * turns the counts into start offsets, and both lookups read those offsets.
 */
package com.zalrotra.bluebean.adapter;

import android.widget.SectionIndexer;

public class SectionCountIndexer implements SectionIndexer
{

    private final String[] sections;
    private final int[] offsets;
    private final int total;

    public SectionCountIndexer(String[] sections, int[] counts)
    {
        if ((sections == null) || (counts == null))
            throw new NullPointerException();

        if (sections.length != counts.length)
            throw new IllegalArgumentException(
                    "The sections and counts arrays must have the same length");

        // The caller's array is kept and trimmed in place, with nulls turned into "", so the
        // caller sees these changes.
        this.sections = sections;
        this.offsets = new int[counts.length + 1];
        int offset = 0;
        for (int i = 0; i < counts.length; i++)
        {
            if (this.sections[i] == null)
            {
                this.sections[i] = "";
            }
            else
            {
                this.sections[i] = this.sections[i].trim();
            }

            // offsets[i] is the first position of section i. For example, counts {2,3} give
            // offsets {0,2,5} and total 5, where the extra last entry is the end bound.
            this.offsets[i] = offset;
            offset += counts[i];
        }

        this.offsets[counts.length] = offset;
        this.total = offset;
    }

    @Override
    public Object[] getSections()
    {
        return this.sections;
    }

    @Override
    public int getPositionForSection(int section)
    {
        if ((section < 0) || (section >= this.sections.length))
            return -1;

        return offsets[section];
    }

    @Override
    public int getSectionForPosition(int position)
    {
        if ((position < 0) || (position >= this.total))
            return -1;

        // Counts the offsets that are not above position, then steps back one. For position 3 with
        // offsets {0,2,5}, it passes 0 and 2, stops at 5 and returns 1. A zero-count section
        // shares its start offset with the next one and is skipped.
        int index = 0;
        for (int i = 0; i < offsets.length; i++)
        {
            if ((position < offsets[i]))
            {
                index--;
                break;
            }
            else
            {
                index++;
            }
        }
        return index < 0 ? 0 : index;
    }
}
