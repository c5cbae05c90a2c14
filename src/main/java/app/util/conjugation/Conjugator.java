package app.util.conjugation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Conjugates Swedish verbs from their infinitive.
 * <p>
 * Swedish verbs fall into four groups (the {@code conjugation_types} array names them):
 * group 1, -ar verbs (tala, talar, talade, talat); group 2a, -er verbs taking -de (ringa, ringer, ringde,
 * ringt); group 2b, -er verbs taking -te after k, p, s, t or x (köpa, köper, köpte, köpt); group 3, short
 * verbs ending in a vowel other than -a (bo, bor, bodde, bott); group 4, strong and irregular verbs, whose
 * forms are listed (skriva, skriver, skrev, skrivit). A verb that is neither listed as group 2 or 4 nor
 * short is a group 1 verb, as most Swedish verbs are. The verb does not change with the person, so the
 * finite tenses list it with each personal pronoun; compound tenses are built with har, hade, ska,
 * kommer att and skulle.
 */
public class Conjugator {

    /** The tense groups, by the number ConjugationGroupAdapter asks for. */
    public static String[] tenses = {
            "Infinitive (infinitiv)",                   // 0
            "Present (presens)",                        // 1
            "Past (preteritum)",                        // 2
            "Supine (supinum)",                         // 3
            "Perfect (perfekt)",                        // 4
            "Past perfect (pluskvamperfekt)",           // 5
            "Future (futurum)",                         // 6
            "Future with kommer att",                   // 7
            "Conditional (konditionalis)",              // 8
            "Past participle (perfekt particip)",       // 9
            "Past passive (preteritum passiv)",         // 10
            "Imperative (imperativ)",                   // 11
            "Past conditional (konditionalis perfekt)", // 12
            "Present participle (presens particip)",    // 13
            "Present passive (presens passiv)"          // 14
    };

    private static final int GROUP_1 = 1, GROUP_2A = 2, GROUP_2B = 3, GROUP_3 = 4, GROUP_4 = 5;

    private static final String[] PRONOUNS = {"jag", "du", "han/hon", "vi", "ni", "de"};

    // Group 4 and irregular verbs: infinitive -> present, past, supine
    private static final Map<String, String[]> IRREGULAR = new HashMap<>();
    // Past participles (en-form, ett-form, plural) that the rules do not give
    private static final Map<String, String[]> PARTICIPLES = new HashMap<>();
    // Present participles that come from an older form of the verb
    private static final Map<String, String> PRESENT_PARTICIPLES = new HashMap<>();
    // Common group 2 verbs (2a or 2b follows from the last letter of the stem), with the -s verbs among them
    private static final Set<String> GROUP_2 = new HashSet<>(Arrays.asList(
            "använda", "behöva", "bestämma", "beställa", "betyda", "bränna", "bygga", "byta", "böja", "drömma",
            "följa", "fylla", "glömma", "gömma", "hjälpa", "hänga", "höja", "höra", "klämma", "kyla", "kyssa",
            "känna", "köpa", "köra", "leka", "leva", "lyda", "lyfta", "lysa", "lära", "läsa", "märka", "mäta",
            "möta", "resa", "ringa", "röka", "släcka", "smälta", "sköta", "steka", "stänga", "stämma", "ställa",
            "svänga", "söka", "tycka", "tänka", "tända", "tömma", "väcka", "vända", "åka", "äga",
            "trivas", "minnas", "kännas", "märkas"));
    // Prefixes and particles that make compound verbs (förstå, anta, umgås)
    private static final String[] PREFIXES = {"tillbaka", "efter", "under", "undan", "över", "fram", "bort",
            "före", "till", "miss", "ihåg", "ned", "ner", "upp", "för", "sam", "med", "mot", "an", "av", "be",
            "er", "in", "om", "på", "um", "ut"};
    // Verbs without passive, participles or imperative forms of their own
    private static final Set<String> MODALS = new HashSet<>(Arrays.asList("kunna", "vilja", "skola", "måste",
            "böra", "vara", "ha", "heta", "bli", "veta"));

    static {
        String[][] irregular = {
                {"vara", "är", "var", "varit"}, {"ha", "har", "hade", "haft"}, {"gå", "går", "gick", "gått"},
                {"göra", "gör", "gjorde", "gjort"}, {"se", "ser", "såg", "sett"}, {"komma", "kommer", "kom", "kommit"},
                {"ge", "ger", "gav", "gett"}, {"ta", "tar", "tog", "tagit"}, {"få", "får", "fick", "fått"},
                {"säga", "säger", "sade", "sagt"}, {"veta", "vet", "visste", "vetat"}, {"kunna", "kan", "kunde", "kunnat"},
                {"vilja", "vill", "ville", "velat"}, {"skola", "ska", "skulle", "skolat"}, {"måste", "måste", "måste", "måst"},
                {"böra", "bör", "borde", "bort"}, {"heta", "heter", "hette", "hetat"}, {"äta", "äter", "åt", "ätit"},
                {"dricka", "dricker", "drack", "druckit"}, {"skriva", "skriver", "skrev", "skrivit"},
                {"sova", "sover", "sov", "sovit"}, {"springa", "springer", "sprang", "sprungit"},
                {"sitta", "sitter", "satt", "suttit"}, {"ligga", "ligger", "låg", "legat"}, {"stå", "står", "stod", "stått"},
                {"finna", "finner", "fann", "funnit"}, {"finnas", "finns", "fanns", "funnits"},
                {"hålla", "håller", "höll", "hållit"}, {"bli", "blir", "blev", "blivit"}, {"dö", "dör", "dog", "dött"},
                {"le", "ler", "log", "lett"}, {"be", "ber", "bad", "bett"}, {"dra", "drar", "drog", "dragit"},
                {"flyga", "flyger", "flög", "flugit"}, {"bjuda", "bjuder", "bjöd", "bjudit"}, {"bära", "bär", "bar", "burit"},
                {"skära", "skär", "skar", "skurit"}, {"stjäla", "stjäl", "stal", "stulit"}, {"gråta", "gråter", "grät", "gråtit"},
                {"låta", "låter", "lät", "låtit"}, {"falla", "faller", "föll", "fallit"}, {"hinna", "hinner", "hann", "hunnit"},
                {"vinna", "vinner", "vann", "vunnit"}, {"binda", "binder", "band", "bundit"}, {"sjunga", "sjunger", "sjöng", "sjungit"},
                {"sticka", "sticker", "stack", "stuckit"}, {"bita", "biter", "bet", "bitit"}, {"rida", "rider", "red", "ridit"},
                {"slå", "slår", "slog", "slagit"}, {"välja", "väljer", "valde", "valt"}, {"sätta", "sätter", "satte", "satt"},
                {"lägga", "lägger", "lade", "lagt"}, {"sälja", "säljer", "sålde", "sålt"}, {"dölja", "döljer", "dolde", "dolt"},
                {"vänja", "vänjer", "vande", "vant"}, {"gälla", "gäller", "gällde", "gällt"}, {"svika", "sviker", "svek", "svikit"},
                {"stiga", "stiger", "steg", "stigit"}, {"vrida", "vrider", "vred", "vridit"}, {"njuta", "njuter", "njöt", "njutit"},
                {"skjuta", "skjuter", "sköt", "skjutit"}, {"frysa", "fryser", "frös", "frusit"}, {"gripa", "griper", "grep", "gripit"},
                {"knyta", "knyter", "knöt", "knutit"}, {"bryta", "bryter", "bröt", "brutit"}, {"lida", "lider", "led", "lidit"},
                {"skina", "skiner", "sken", "skinit"}, {"välta", "välter", "välte", "vält"}, {"glädja", "gläder", "gladde", "glatt"},
                {"skilja", "skiljer", "skilde", "skilt"}, {"synas", "syns", "syntes", "synts"}
        };
        for (String[] verb : irregular) IRREGULAR.put(verb[0], new String[]{verb[1], verb[2], verb[3]});

        PARTICIPLES.put("gå", new String[]{"gången", "gånget", "gångna"});
        PARTICIPLES.put("ge", new String[]{"given", "givet", "givna"});
        PARTICIPLES.put("dö", new String[]{"död", "dött", "döda"});

        PRESENT_PARTICIPLES.put("ge", "givande");
        PRESENT_PARTICIPLES.put("ta", "tagande");
        PRESENT_PARTICIPLES.put("dra", "dragande");
        PRESENT_PARTICIPLES.put("be", "bedjande");
    }

    /**
     * The forms of one tense group of a Swedish verb, or null when the verb has no such forms
     * (a modal verb has no passive, a deponent -s verb no imperative).
     */
    public static List<String> conjugate(String verb, int tenseGroup) {
        if (verb == null) return null;
        String infinitive = verb.trim().toLowerCase();
        if (infinitive.startsWith("att ")) infinitive = infinitive.substring(4).trim();
        if (infinitive.length() == 0 || tenseGroup < 0 || tenseGroup >= tenses.length) return null;

        // Particle verbs (tycka om, ge upp): the particle follows the verb and takes no part in its forms
        String particle = "";
        int space = infinitive.indexOf(' ');
        if (space != -1) {
            particle = infinitive.substring(space);
            infinitive = infinitive.substring(0, space);
        }

        String[] forms = principalParts(infinitive);
        if (forms == null) return null;
        String present = forms[0] + particle, past = forms[1] + particle, supine = forms[2] + particle;
        String base = infinitive + particle;
        boolean deponent = isDeponent(infinitive);
        boolean modal = MODALS.contains(infinitive);

        switch (tenseGroup) {
            case 0:
                return single("att " + base);
            case 1:
                return withPronouns(present);
            case 2:
                return withPronouns(past);
            case 3:
                return single(supine);
            case 4:
                return withPronouns("har " + supine);
            case 5:
                return withPronouns("hade " + supine);
            case 6:
                return withPronouns("ska " + base);
            case 7:
                return withPronouns("kommer att " + base);
            case 8:
                return withPronouns("skulle " + base);
            case 9:
                if (modal || deponent || particle.length() > 0) return null;
                return pastParticiple(infinitive, forms);
            case 10:
                if (modal || deponent || particle.length() > 0) return null;
                return single(forms[1] + "s");
            case 11:
                if (modal || deponent) return infinitive.equals("vara") ? single("var!") : null;
                return single(imperative(infinitive) + particle + "!");
            case 12:
                return withPronouns("skulle ha " + supine);
            case 13:
                if (modal || deponent || particle.length() > 0) return null;
                if (PRESENT_PARTICIPLES.containsKey(infinitive)) return single(PRESENT_PARTICIPLES.get(infinitive));
                return single(infinitive.endsWith("a") ? stem(infinitive) + "ande" : infinitive + "ende");
            case 14:
                if (modal || deponent || particle.length() > 0) return null;
                String passive = sForm(forms[0], infinitive);
                return passive == null ? null : single(passive);
            default:
                return null;
        }
    }

    /** The verb group of an infinitive: GROUP_1, GROUP_2A, GROUP_2B, GROUP_3 or GROUP_4. */
    private static int getGroup(String infinitive) {
        if (IRREGULAR.containsKey(infinitive) || compoundOfIrregular(infinitive) != null) return GROUP_4;
        if (GROUP_2.contains(infinitive)) return isVoiceless(stem(withoutS(infinitive))) ? GROUP_2B : GROUP_2A;
        if (isDeponent(infinitive)) return getGroup(withoutS(infinitive));
        if (!infinitive.endsWith("a")) return GROUP_3;
        return GROUP_1;
    }

    // present, past, supine
    private static String[] principalParts(String infinitive) {
        if (IRREGULAR.containsKey(infinitive)) return IRREGULAR.get(infinitive).clone();
        String[] compound = compoundOfIrregular(infinitive);
        if (compound != null) {
            String[] parts = IRREGULAR.get(compound[1]);
            return new String[]{compound[0] + parts[0], compound[0] + parts[1], compound[0] + parts[2]};
        }
        if (isDeponent(infinitive)) {
            // hoppas, trivs: the forms of the verb without -s, each in its s-form
            String[] active = GROUP_2.contains(infinitive) ? regularParts(withoutS(infinitive), getGroup(infinitive))
                    : principalParts(withoutS(infinitive));
            if (active == null) return null;
            String present = sForm(active[0], withoutS(infinitive));
            return new String[]{present == null ? infinitive : present, active[1] + "s", active[2] + "s"};
        }
        return regularParts(infinitive, getGroup(infinitive));
    }

    private static String[] regularParts(String infinitive, int group) {
        String stem = stem(infinitive);
        switch (group) {
            case GROUP_2A: {
                String present = stem.endsWith("r") ? stem : stem + "er";
                String past, supine;
                if (stem.endsWith("mm") || stem.endsWith("nn")) {
                    String shortStem = stem.substring(0, stem.length() - 1);
                    past = shortStem + "de";
                    supine = shortStem + "t";
                } else if (stem.endsWith("d") && stem.length() > 1) {
                    boolean afterVowel = isVowel(stem.charAt(stem.length() - 2));
                    String withoutD = stem.substring(0, stem.length() - 1);
                    past = afterVowel ? stem + "de" : stem + "e";
                    supine = afterVowel ? withoutD + "tt" : withoutD + "t";
                } else {
                    past = stem + "de";
                    supine = stem + "t";
                }
                return new String[]{present, past, supine};
            }
            case GROUP_2B: {
                String present = stem + "er";
                if (stem.endsWith("t") && stem.length() > 1) {
                    boolean afterVowel = isVowel(stem.charAt(stem.length() - 2));
                    return new String[]{present, afterVowel ? stem + "te" : stem + "e", afterVowel ? stem + "t" : stem};
                }
                return new String[]{present, stem + "te", stem + "t"};
            }
            case GROUP_3:
                return new String[]{infinitive + "r", infinitive + "dde", infinitive + "tt"};
            default:
                if (!infinitive.endsWith("a")) return null;
                return new String[]{infinitive + "r", infinitive + "de", infinitive + "t"};
        }
    }

    // en-form, ett-form and plural of the past participle, from the supine
    private static List<String> pastParticiple(String infinitive, String[] forms) {
        String[] given = PARTICIPLES.get(infinitive);
        String[] compound = compoundOfIrregular(infinitive);
        if (given == null && compound != null && PARTICIPLES.containsKey(compound[1])) {
            String[] parts = PARTICIPLES.get(compound[1]);
            given = new String[]{compound[0] + parts[0], compound[0] + parts[1], compound[0] + parts[2]};
        }
        if (given == null) {
            String past = forms[1], supine = forms[2];
            String cut = supine.substring(0, supine.length() - 1);
            if (supine.endsWith("it")) {
                String root = supine.substring(0, supine.length() - 2);
                given = new String[]{root + "en", root + "et", root + "na"};
            } else if (past.endsWith("te")) {
                given = new String[]{supine, supine, supine + "a"};
            } else if (supine.endsWith("tt")) {
                String root = supine.substring(0, supine.length() - 2);
                given = new String[]{root + "dd", supine, root + "dda"};
            } else if (supine.endsWith("at")) {
                given = new String[]{cut + "d", supine, cut + "de"};
            } else {
                given = new String[]{cut + "d", supine, cut + "da"};
            }
        }
        return Arrays.asList("en " + given[0], "ett " + given[1], "flera " + given[2]);
    }

    // The s-form (passive, or present of an -s verb) made from the present tense
    private static String sForm(String present, String infinitive) {
        // hör, bär, stjäl: the present is the bare stem
        if (present.equals(stem(infinitive))) return present + "s";
        if (present.endsWith("ar")) return present.substring(0, present.length() - 1) + "s";
        if (present.endsWith("er")) {
            String root = present.substring(0, present.length() - 2);
            if (root.length() <= 1) return present.substring(0, present.length() - 1) + "s";
            if (root.endsWith("s")) return root + "es";
            if (root.endsWith("mm")) root = root.substring(0, root.length() - 1);
            return root + "s";
        }
        if (present.endsWith("r")) return present.substring(0, present.length() - 1) + "s";
        return null;
    }

    private static String imperative(String infinitive) {
        if (getGroup(infinitive) == GROUP_1 || !infinitive.endsWith("a")) return infinitive;
        String stem = stem(infinitive);
        return stem.endsWith("mm") ? stem.substring(0, stem.length() - 1) : stem;
    }

    // {prefix, irregular verb} when the infinitive is a prefix and a listed irregular verb (förstå, umgås)
    private static String[] compoundOfIrregular(String infinitive) {
        for (String prefix : PREFIXES) {
            if (infinitive.startsWith(prefix) && infinitive.length() > prefix.length() + 1) {
                String rest = infinitive.substring(prefix.length());
                // bevara and förvara are regular verbs, not forms of vara
                if (IRREGULAR.containsKey(rest) && !rest.equals("vara") && !rest.equals("ha")) return new String[]{prefix, rest};
            }
        }
        return null;
    }

    private static boolean isDeponent(String infinitive) {
        return infinitive.length() > 2 && infinitive.endsWith("s");
    }

    private static String withoutS(String infinitive) {
        return isDeponent(infinitive) ? infinitive.substring(0, infinitive.length() - 1) : infinitive;
    }

    private static String stem(String infinitive) {
        return infinitive.endsWith("a") ? infinitive.substring(0, infinitive.length() - 1) : infinitive;
    }

    private static boolean isVoiceless(String stem) {
        return stem.length() > 0 && "kpstx".indexOf(stem.charAt(stem.length() - 1)) != -1;
    }

    private static boolean isVowel(char c) {
        return "aeiouyåäö".indexOf(c) != -1;
    }

    private static List<String> single(String form) {
        return Collections.singletonList(form);
    }

    private static List<String> withPronouns(String form) {
        List<String> forms = new ArrayList<>();
        for (String pronoun : PRONOUNS) forms.add(pronoun + " " + form);
        return forms;
    }
}
