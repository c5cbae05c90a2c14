/*
 * Feeds one group's letters to a grid. Each cell shows the letter's symbol and, when one exists,
 * its name. Tapping a cell speaks the symbol and plays a push-down animation.
 */
package app.words.alphabet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.uk.SpeedSwedish.R;

import app.client.core.data.alphabet.Letter;
import app.util.SpeechHelper;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.List;

public class LetterAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Starts null. setLetters must be called before the grid asks for items, because getCount and
     * getItem read this list directly.
     */
    private List<Letter> letters;


    LetterAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public Letter getItem(int i) {
        return letters.get(i);
    }

    public void setLetters(List<Letter> letters) {
        this.letters = letters;
    }

    @Override
    public int getCount() {
        return letters.size();
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids cannot tell the cells apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        final Letter letter = getItem(i);

        // A fresh cell is inflated on each call, and the incoming convertView is replaced.
        convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_alphabet_letter, viewGroup, false);
        TextView letterText = convertView.findViewById(R.id.letter_txt),
                nameText = convertView.findViewById(R.id.name_txt);
        LinearLayout holder = convertView.findViewById(R.id.holder);

        letterText.setText(String.valueOf(letter.getSymbol()));

        // A null, empty or whitespace-only name, such as "  ", hides the name view. Any other name
        // is shown, with visibility reset to VISIBLE.
        if (letter.getName() == null || letter.getName().trim().length() == 0)
            nameText.setVisibility(View.GONE);
        else
        {
            nameText.setText(letter.getName());
            nameText.setVisibility(View.VISIBLE);
        }

        // The char symbol is turned into a one-character string for speech, so 'Å' is spoken as
        // "Å".
        holder.setOnClickListener(v -> SpeechHelper.speakText(context, String.valueOf(letter.getSymbol()), false, null));
        PushDownAnim.setPushDownAnimTo(holder);

        return convertView;
    }
}
