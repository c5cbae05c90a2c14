package app.client.core.data.alphabet;

/**
 * A letter of an alphabet: its symbol and the name it is called by (empty where the name is just its sound).
 */
public class Letter {
    private final char symbol;
    private final String name;

    public Letter(char symbol, String name) {
        this.symbol = symbol;
        this.name = name;
    }

    public char getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }
}
