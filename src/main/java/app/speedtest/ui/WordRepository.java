package app.speedtest.ui;

import co.uk.MiteVel.Models.Word.Word;

import java.util.List;

public interface WordRepository {

    List<Word> getWords();

    List<String> getGroups(Word word);

    void setWordGroup(int wordId, String group);
}
