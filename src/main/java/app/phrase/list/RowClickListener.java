/*
 * Click listener for one phrase row: it stores the phrase, holder, expanded flag and position
 * captured at bind time, and passes them to PhraseAdapter.onRowClick on each click, so the adapter
 * acts on those bind-time values.
 */
package app.phrase.list;

import android.view.View;

import co.uk.MiteVel.Models.Phrase.Phrase;

public final class RowClickListener implements View.OnClickListener {
    private final PhraseAdapter adapter;
    private final Phrase phrase;
    private final PhraseAdapter.PhraseViewHolder holder;
    private final boolean expanded;
    private final int position;

    public RowClickListener(
            PhraseAdapter adapter,
            Phrase phrase,
            PhraseAdapter.PhraseViewHolder holder,
            boolean expanded,
            int position) {

        this.adapter = adapter;
        this.phrase = phrase;
        this.holder = holder;
        this.expanded = expanded;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.onRowClick(
                phrase,
                holder,
                expanded,
                position,
                view
        );
    }
}
