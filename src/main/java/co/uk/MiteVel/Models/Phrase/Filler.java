/*
 * Holds one filler as a def/tar string pair, with es as an overriding source for tar. Setting es
 * also overwrites tar, and getTar copies any non-null es into tar before returning it.
 */
package co.uk.MiteVel.Models.Phrase;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class Filler implements Serializable {
    public String def;
    public String es;
    public String tar;

    public Filler() {

    }

    public Filler(String def, String tar) {
        this.def = def;
        this.tar = tar;
    }

    public String getDef() {
        return def;
    }

    public String getEs() {
        return es;
    }

    public String getTar() {
        // es wins over a later setTar: after setEs("a") then setTar("b"), getTar returns "a" and
        // resets tar to "a".
        if (es != null) {
            tar = es;
        }
        return tar;
    }

    public void setDef(String def) {
        this.def = def;
    }

    public void setEs(String es) {
        this.tar = es;
        this.es = es;
    }

    public void setTar(String tar) {
        this.tar = tar;
    }
}
