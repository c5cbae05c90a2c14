/*
 * Click handler for one word row. It holds the word, holder, selected flag and position from the
 * bind that created it, and on a tap passes them to the adapter's onRowClick.
 */
package app.ui.wordlist;

import android.view.View;

import co.uk.MiteVel.Models.Word.Word;

public final class WordClickListener implements View.OnClickListener {
  public final WordListAdapter adapter;

  public final Word word;

  public final WordListAdapter.WordViewHolder holder;

  /**
   * Selected state as of that bind; onBindViewHolder makes a new listener on every bind, so it
   * matches the row's current state.
   */
  public final boolean selected;

  public final int position;

  public WordClickListener(WordListAdapter adapter,
                    Word word,
                    WordListAdapter.WordViewHolder holder,
                    boolean selected,
                    int position) {
    this.adapter = adapter;
    this.word = word;
    this.holder = holder;
    this.selected = selected;
    this.position = position;
  }

  @Override
  public final void onClick(View v) {
    adapter.onRowClick(this.word, this.holder, this.selected, this.position, v);
  }
}
