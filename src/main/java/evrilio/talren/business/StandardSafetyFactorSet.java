/*
 * Holds one named set of safety coefficients for a project: seventeen gamma values, each paired
 * with a flag telling whether it was entered, plus a set type that starts as NEUTRAL. Each setter
 * compares the new value with the stored one and calls project.setAsModified(this, null) only when
 * they differ, so writing an unchanged value sends no notice. The set can be copied into another
 * project, asked for its validation controls, and queried about which dependent results must be
 * cleared. It is written to and read from an XML element whose attribute names match the field
 * names, and the nested importer also accepts older attribute names and records a legacy gammaS3
 * value as a reference.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.SerialGenerator;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.SafetyFactorSetEmptyNameError;
import evrilio.talren.business.control.SafetyFactorSetEurocode2020GammaS3Warning;
import evrilio.talren.business.control.SafetyFactorSetEurocodeGammaS3Warning;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaAbanError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaAcloError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaAtirError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaBuError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaCPrimeError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaCuError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaMinError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaPhiError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaPlError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaPrimeS1Error;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQsbaError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQsclAbError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQsclEsError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQstiAbError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQstiEsError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaS1Error;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaS3Error;
import evrilio.talren.business.modification.Modification;

/**
 * Classe StandardSafetyFactorSet : jeu de coefficients de securite, containing
 * a set of security coefficients (gammas).
 **/
public class StandardSafetyFactorSet implements SafetyFactorSet, 
        XMLExportable<StandardSafetyFactorSet, StandardSafetyFactorSet.StandardSafetyFactorSetImporter> {

    // Attributes

    private final Project project;

    /** serial id */
    private final String serial;

    /** name of this set */
    private String name;

    /** gammaMin coefficient */
    private double gammaMin;

    /** boolean gammaMin entered (true) or not (false) */
    private boolean gammaMinEntered;

    /** gammaS1 coefficient */
    private double gammaS1;

    /** boolean gammaS1 entered (true) or not (false) */
    private boolean gammaS1Entered;

    /** gammaS1 prime coefficient */
    private double gammaPrimeS1;

    /** boolean gammaS1 prime entered (true) or not (false) */
    private boolean gammaPrimeS1Entered;

    /** gammaPhi coefficient */
    private double gammaPhi;

    /** boolean gammaPhi entered (true) or not (false) */
    private boolean gammaPhiEntered;

    /** gammaC prime coefficient */
    private double gammaCPrime;

    /** boolean gammaC prime entered (true) or not (false) */
    private boolean gammaCPrimeEntered;

    /** gammaCu coefficient */
    private double gammaCu;

    /** boolean gammaCu entered (true) or not (false) */
    private boolean gammaCuEntered;

    /** gammaQ coefficient */
    private double gammaQ;

    /** boolean gammaQ entered (true) or not (false) */
    private boolean gammaQEntered;

    /** gammaQscl a la boucle coefficient */
    private double gammaQsclAb;

    /** boolean gammaQscl a la boucle entered (true) or not (false) */
    private boolean gammaQsclAbEntered;

    /** gammaQscl ELS coefficient */
    private double gammaQsclEs;

    /** boolean gammaQscl ELS entered (true) or not (false) */
    private boolean gammaQsclEsEntered;

    /** gammaQsti a la boucle coefficient */
    private double gammaQstiAb;

    /** boolean gammaQsti a la boucle entered (true) or not (false) */
    private boolean gammaQstiAbEntered;

    /** gammaQsti ELS coefficient */
    private double gammaQstiEs;

    /** boolean gammaQsti ELS entered (true) or not (false) */
    private boolean gammaQstiEsEntered;

    /** gammaQsba coefficient */
    private double gammaQsba;

    /** boolean gammaQsba entered (true) or not (false) */
    private boolean gammaQsbaEntered;

    /** gammaPl coefficient */
    private double gammaPl;

    /** boolean gammaPl entered (true) or not (false) */
    private boolean gammaPlEntered;

    /** gammaAclo coefficient */
    private double gammaAclo;

    /** boolean gammaAclo entered (true) or not (false) */
    private boolean gammaAcloEntered;

    /** gammaAtir coefficient */
    private double gammaAtir;

    /** boolean gammaAtir entered (true) or not (false) */
    private boolean gammaAtirEntered;

    /** gammaAban coefficient */
    private double gammaAban;

    /** boolean gammaAban entered (true) or not (false) */
    private boolean gammaAbanEntered;

    /** gammaBu coefficient */
	private double gammaBu;

    /** boolean gammaBu entered (true) or not (false) */
    private boolean gammaBuEntered;

    /** type of set of coefficients (cf. {@link SafetyFactorSetType}) */
    private SafetyFactorSetType safetyFactorSetType;

    // Constructor

    /**
     * instances builder
     * 
     * @param project
     *            project
     * @param name
     *            name
     */
    public StandardSafetyFactorSet(Project project, String name) {
        // Builds a fresh set for interactive creation. The serial is drawn from SerialGenerator
        // before the name is checked, so a serial is generated even when the null-name check then
        // throws.
        this.project = project;
        this.serial = SerialGenerator.generateSerial();
        // A null name is refused here, in the second constructor and in setName, so name stays
        // non-null for the object's whole life; setName relies on that when it calls
        // this.name.equals.
        if (name == null) {
            throw new IllegalArgumentException("Name must be not null");
        }
        this.name = name;

        // These assignments match Java's defaults for double and boolean fields, so a new set has
        // every coefficient at 0 and marked not entered. The setters are bypassed, so construction
        // sends no setAsModified notice to the project.
        gammaMin = 0;
        gammaMinEntered = false;
        gammaS1 = 0;
        gammaS1Entered = false;
        gammaPrimeS1 = 0;
        gammaPrimeS1Entered = false;
        gammaPhi = 0;
        gammaPhiEntered = false;
        gammaCPrime = 0;
        gammaCPrimeEntered = false;
        gammaCu = 0;
        gammaCuEntered = false;
        gammaQ = 0;
        gammaQEntered = false;
        gammaQsclAb = 0;
        gammaQsclAbEntered = false;
        gammaQsclEs = 0;
        gammaQsclEsEntered = false;
        gammaQstiAb = 0;
        gammaQstiAbEntered = false;
        gammaQstiEs = 0;
        gammaQstiEsEntered = false;
        gammaQsba = 0;
        gammaQsbaEntered = false;
        gammaPl = 0;
        gammaPlEntered = false;
        gammaAclo = 0;
        gammaAcloEntered = false;
        gammaAtir = 0;
        gammaAtirEntered = false;
        gammaAban = 0;
        gammaAbanEntered = false;
        gammaBu = 0;
        gammaBuEntered = false;
        // NEUTRAL is the starting type. This class has no setter for the type, so only the clone
        // and the importer write it afterwards.
        safetyFactorSetType = SafetyFactorSetType.NEUTRAL;
    }

    /**
     * instances builder to be used by the XML importer
     * 
     * @param project
     *            project
     * @param serial
     *            serial
     * @param name
     *            name
     */
    public StandardSafetyFactorSet(Project project, String serial, String name) {
        // Used by the importer so that a reloaded set keeps the serial it was saved with. The
        // serial argument is stored as given without any check, while the name gets the same null
        // check as in the first constructor.
        this.project = project;
        this.serial = serial;
        if (name == null) {
            throw new IllegalArgumentException("Name must be not null");
        }
        this.name = name;

        // Same zero and false defaults as the first constructor; importFromXML overwrites every
        // one of these fields, and the type, right after construction.
        gammaMin = 0;
        gammaMinEntered = false;
        gammaS1 = 0;
        gammaS1Entered = false;
        gammaPrimeS1 = 0;
        gammaPrimeS1Entered = false;
        gammaPhi = 0;
        gammaPhiEntered = false;
        gammaCPrime = 0;
        gammaCPrimeEntered = false;
        gammaCu = 0;
        gammaCuEntered = false;
        gammaQ = 0;
        gammaQEntered = false;
        gammaQsclAb = 0;
        gammaQsclAbEntered = false;
        gammaQsclEs = 0;
        gammaQsclEsEntered = false;
        gammaQstiAb = 0;
        gammaQstiAbEntered = false;
        gammaQstiEs = 0;
        gammaQstiEsEntered = false;
        gammaQsba = 0;
        gammaQsbaEntered = false;
        gammaPl = 0;
        gammaPlEntered = false;
        gammaAclo = 0;
        gammaAcloEntered = false;
        gammaAtir = 0;
        gammaAtirEntered = false;
        gammaAban = 0;
        gammaAbanEntered = false;
        gammaBu = 0;
        gammaBuEntered = false;
        safetyFactorSetType = SafetyFactorSetType.NEUTRAL;
    }

    /**
     * The project is final and set only by the constructors, so a set stays bound to one project;
     * cloneSafetyFactorSet(Project) is the way to get an equal set bound to another.
     */
    @Override
    public Project getProject() {
        return project;
    }

    // Getters and setters

    @Override
    public String getSerial() {
        // The serial is fixed at construction: either newly generated or the one read from XML. A
        // clone gets a newly generated serial, not this one.
        return serial;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * A null name throws before any state changes. The notice is sent only when equals reports a
     * difference, so renaming "A" to an equal "A" string leaves the project untouched, though the
     * assignment still runs.
     */
    @Override
    public void setName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name must be not null");
        }
        if (!this.name.equals(name)) {
            this.project.setAsModified(this, null);
        }
        this.name = name;
    }

    /**
     * Returns the stored value whatever the entered flag says; a caller that cares whether the
     * value was entered must check isGammaMinEntered itself.
     */
    @Override
    public double getGammaMin() {
        return gammaMin;
    }

    /**
     * Steps shared by every coefficient setter: compare with !=, notify the project only on a
     * difference, then store. Because the comparison is on double, setting NaN always notifies
     * (NaN != NaN is true), while replacing 0.0 by -0.0 stores -0.0 without notifying, since 0.0
     * != -0.0 is false.
     */
    @Override
    public void setGammaMin(double gammaMin) {
        if (this.gammaMin != gammaMin) {
            // The notice goes out before the field is updated, so anything setAsModified reads
            // back from this set at that moment still sees the old value.
            this.project.setAsModified(this, null);
        }
        this.gammaMin = gammaMin;
    }

    @Override
    public boolean isGammaMinEntered() {
        return gammaMinEntered;
    }

    /**
     * The entered flag is stored apart from the value, so a coefficient can hold a number while
     * marked not entered, or be marked entered while still 0. The two setters notify
     * independently, so changing both value and flag sends two notices.
     */
    @Override
    public void setGammaMinEntered(boolean gammaMinEntered) {
        if (this.gammaMinEntered != gammaMinEntered) {
            this.project.setAsModified(this, null);
        }
        this.gammaMinEntered = gammaMinEntered;
    }

    @Override
    public double getGammaS1() {
        return gammaS1;
    }

    /**
     * Same compare, notify and store steps as setGammaMin. In XML this value is read from gammaS1,
     * with the attribute gammaSl as the fallback.
     */
    @Override
    public void setGammaS1(double gammaS1) {
        if (this.gammaS1 != gammaS1) {
            this.project.setAsModified(this, null);
        }
        this.gammaS1 = gammaS1;
    }

    @Override
    public boolean isGammaS1Entered() {
        return gammaS1Entered;
    }

    /**
     * Same steps for the flag; on import it is read from gammaS1Entered, then gammaS1Enabled, then
     * gammaSlEnabled, then false.
     */
    @Override
    public void setGammaS1Entered(boolean gammaS1Entered) {
        if (this.gammaS1Entered != gammaS1Entered) {
            this.project.setAsModified(this, null);
        }
        this.gammaS1Entered = gammaS1Entered;
    }

    @Override
    public double getGammaPrimeS1() {
        return gammaPrimeS1;
    }

    /**
     * Same compare, notify and store steps as the other coefficient setters; the importer reads
     * this value from gammaPrimeS1, with gammaPrimeSl as the fallback.
     */
    @Override
    public void setGammaPrimeS1(double gammaPrimeS1) {
        if (this.gammaPrimeS1 != gammaPrimeS1) {
            this.project.setAsModified(this, null);
        }
        this.gammaPrimeS1 = gammaPrimeS1;
    }

    @Override
    public boolean isGammaPrimeS1Entered() {
        return gammaPrimeS1Entered;
    }

    @Override
    public void setGammaPrimeS1Entered(boolean gammaPrimeS1Entered) {
        if (this.gammaPrimeS1Entered != gammaPrimeS1Entered) {
            this.project.setAsModified(this, null);
        }
        this.gammaPrimeS1Entered = gammaPrimeS1Entered;
    }

    @Override
    public double getGammaPhi() {
        return gammaPhi;
    }

    /**
     * No range check is made here: any double, including a negative value or 0, is stored, and the
     * project is notified if it differs from the current value.
     */
    @Override
    public void setGammaPhi(double gammaPhi) {
        if (this.gammaPhi != gammaPhi) {
            this.project.setAsModified(this, null);
        }
        this.gammaPhi = gammaPhi;
    }

    @Override
    public boolean isGammaPhiEntered() {
        return gammaPhiEntered;
    }

    @Override
    public void setGammaPhiEntered(boolean gammaPhiEntered) {
        if (this.gammaPhiEntered != gammaPhiEntered) {
            this.project.setAsModified(this, null);
        }
        this.gammaPhiEntered = gammaPhiEntered;
    }

    @Override
    public double getGammaCPrime() {
        return gammaCPrime;
    }

    @Override
    public void setGammaCPrime(double gammaCPrime) {
        if (this.gammaCPrime != gammaCPrime) {
            this.project.setAsModified(this, null);
        }
        this.gammaCPrime = gammaCPrime;
    }

    @Override
    public boolean isGammaCPrimeEntered() {
        return gammaCPrimeEntered;
    }

    @Override
    public void setGammaCPrimeEntered(boolean gammaCPrimeEntered) {
        if (this.gammaCPrimeEntered != gammaCPrimeEntered) {
            this.project.setAsModified(this, null);
        }
        this.gammaCPrimeEntered = gammaCPrimeEntered;
    }

    @Override
    public double getGammaCu() {
        return gammaCu;
    }

    /**
     * Example: on a new set (gammaCu 0), setGammaCu(1.4) notifies once and stores 1.4; a second
     * setGammaCu(1.4) finds equal values and stores without notifying.
     */
    @Override
    public void setGammaCu(double gammaCu) {
        if (this.gammaCu != gammaCu) {
            this.project.setAsModified(this, null);
        }
        this.gammaCu = gammaCu;
    }

    @Override
    public boolean isGammaCuEntered() {
        return gammaCuEntered;
    }

    /**
     * Example: changing the flag from false to true notifies; calling again with true finds no
     * difference and sends nothing.
     */
    @Override
    public void setGammaCuEntered(boolean gammaCuEntered) {
        if (this.gammaCuEntered != gammaCuEntered) {
            this.project.setAsModified(this, null);
        }
        this.gammaCuEntered = gammaCuEntered;
    }

    @Override
    public double getGammaQ() {
        return gammaQ;
    }

    @Override
    public void setGammaQ(double gammaQ) {
        if (this.gammaQ != gammaQ) {
            this.project.setAsModified(this, null);
        }
        this.gammaQ = gammaQ;
    }

    @Override
    public boolean isGammaQEntered() {
        return gammaQEntered;
    }

    @Override
    public void setGammaQEntered(boolean gammaQEntered) {
        if (this.gammaQEntered != gammaQEntered) {
            this.project.setAsModified(this, null);
        }
        this.gammaQEntered = gammaQEntered;
    }

    @Override
    public double getGammaQsclAb() {
        return gammaQsclAb;
    }

    /**
     * Written as the attribute gammaQsclAb by exportToXML; its flag is written as
     * gammaQsclAbEntered, and gammaQsclAbEnabled is accepted for the flag on import.
     */
    @Override
    public void setGammaQsclAb(double gammaQsclAb) {
        if (this.gammaQsclAb != gammaQsclAb) {
            this.project.setAsModified(this, null);
        }
        this.gammaQsclAb = gammaQsclAb;
    }

    @Override
    public boolean isGammaQsclAbEntered() {
        return gammaQsclAbEntered;
    }

    @Override
    public void setGammaQsclAbEntered(boolean gammaQsclAbEntered) {
        if (this.gammaQsclAbEntered != gammaQsclAbEntered) {
            this.project.setAsModified(this, null);
        }
        this.gammaQsclAbEntered = gammaQsclAbEntered;
    }

    @Override
    public double getGammaQsclEs() {
        return gammaQsclEs;
    }

    /**
     * Same steps as the other setters; this pair is exported as gammaQsclEs and
     * gammaQsclEsEntered, and gammaQsclEsEnabled is accepted for the flag on import.
     */
    @Override
    public void setGammaQsclEs(double gammaQsclEs) {
        if (this.gammaQsclEs != gammaQsclEs) {
            this.project.setAsModified(this, null);
        }
        this.gammaQsclEs = gammaQsclEs;
    }

    @Override
    public boolean isGammaQsclEsEntered() {
        return gammaQsclEsEntered;
    }

    @Override
    public void setGammaQsclEsEntered(boolean gammaQsclEsEntered) {
        if (this.gammaQsclEsEntered != gammaQsclEsEntered) {
            this.project.setAsModified(this, null);
        }
        this.gammaQsclEsEntered = gammaQsclEsEntered;
    }

    @Override
    public double getGammaQstiAb() {
        return gammaQstiAb;
    }

    /**
     * Same steps; exported as gammaQstiAb and gammaQstiAbEntered, with gammaQstiAbEnabled accepted
     * for the flag on import.
     */
    @Override
    public void setGammaQstiAb(double gammaQstiAb) {
        if (this.gammaQstiAb != gammaQstiAb) {
            this.project.setAsModified(this, null);
        }
        this.gammaQstiAb = gammaQstiAb;
    }

    @Override
    public boolean isGammaQstiAbEntered() {
        return gammaQstiAbEntered;
    }

    @Override
    public void setGammaQstiAbEntered(boolean gammaQstiAbEntered) {
        if (this.gammaQstiAbEntered != gammaQstiAbEntered) {
            this.project.setAsModified(this, null);
        }
        this.gammaQstiAbEntered = gammaQstiAbEntered;
    }

    @Override
    public double getGammaQstiEs() {
        return gammaQstiEs;
    }

    /**
     * Same steps; exported as gammaQstiEs and gammaQstiEsEntered, with gammaQstiEsEnabled accepted
     * for the flag on import.
     */
    @Override
    public void setGammaQstiEs(double gammaQstiEs) {
        if (this.gammaQstiEs != gammaQstiEs) {
            this.project.setAsModified(this, null);
        }
        this.gammaQstiEs = gammaQstiEs;
    }

    @Override
    public boolean isGammaQstiEsEntered() {
        return gammaQstiEsEntered;
    }

    @Override
    public void setGammaQstiEsEntered(boolean gammaQstiEsEntered) {
        if (this.gammaQstiEsEntered != gammaQstiEsEntered) {
            this.project.setAsModified(this, null);
        }
        this.gammaQstiEsEntered = gammaQstiEsEntered;
    }

    @Override
    public double getGammaQsba() {
        return gammaQsba;
    }

    @Override
    public void setGammaQsba(double gammaQsba) {
        if (this.gammaQsba != gammaQsba) {
            this.project.setAsModified(this, null);
        }
        this.gammaQsba = gammaQsba;
    }

    @Override
    public boolean isGammaQsbaEntered() {
        return gammaQsbaEntered;
    }

    @Override
    public void setGammaQsbaEntered(boolean gammaQsbaEntered) {
        if (this.gammaQsbaEntered != gammaQsbaEntered) {
            this.project.setAsModified(this, null);
        }
        this.gammaQsbaEntered = gammaQsbaEntered;
    }

    @Override
    public double getGammaPl() {
        return gammaPl;
    }

    @Override
    public void setGammaPl(double gammaPl) {
        if (this.gammaPl != gammaPl) {
            this.project.setAsModified(this, null);
        }
        this.gammaPl = gammaPl;
    }

    @Override
    public boolean isGammaPlEntered() {
        return gammaPlEntered;
    }

    @Override
    public void setGammaPlEntered(boolean gammaPlEntered) {
        if (this.gammaPlEntered != gammaPlEntered) {
            this.project.setAsModified(this, null);
        }
        this.gammaPlEntered = gammaPlEntered;
    }

    @Override
    public double getGammaAclo() {
        return gammaAclo;
    }

    @Override
    public void setGammaAclo(double gammaAclo) {
        if (this.gammaAclo != gammaAclo) {
            this.project.setAsModified(this, null);
        }
        this.gammaAclo = gammaAclo;
    }

    @Override
    public boolean isGammaAcloEntered() {
        return gammaAcloEntered;
    }

    @Override
    public void setGammaAcloEntered(boolean gammaAcloEntered) {
        if (this.gammaAcloEntered != gammaAcloEntered) {
            this.project.setAsModified(this, null);
        }
        this.gammaAcloEntered = gammaAcloEntered;
    }

    @Override
    public double getGammaAtir() {
        return gammaAtir;
    }

    @Override
    public void setGammaAtir(double gammaAtir) {
        if (this.gammaAtir != gammaAtir) {
            this.project.setAsModified(this, null);
        }
        this.gammaAtir = gammaAtir;
    }

    @Override
    public boolean isGammaAtirEntered() {
        return gammaAtirEntered;
    }

    @Override
    public void setGammaAtirEntered(boolean gammaAtirEntered) {
        if (this.gammaAtirEntered != gammaAtirEntered) {
            this.project.setAsModified(this, null);
        }
        this.gammaAtirEntered = gammaAtirEntered;
    }

    @Override
    public double getGammaAban() {
        return gammaAban;
    }

    @Override
    public void setGammaAban(double gammaAban) {
        if (this.gammaAban != gammaAban) {
            this.project.setAsModified(this, null);
        }
        this.gammaAban = gammaAban;
    }

    @Override
    public boolean isGammaAbanEntered() {
        return gammaAbanEntered;
    }

    @Override
    public void setGammaAbanEntered(boolean gammaAbanEntered) {
        if (this.gammaAbanEntered != gammaAbanEntered) {
            this.project.setAsModified(this, null);
        }
        this.gammaAbanEntered = gammaAbanEntered;
    }

	@Override
	public double getGammaBu() {
		return this.gammaBu;
	}

	/**
	 * Same compare, notify and store steps as the other coefficient setters; gammaBu is the last
	 * coefficient copied by the clone, written by exportToXML and read by the importer.
	 */
	@Override
	public void setGammaBu(double gammaBu) {
		if (this.gammaBu != gammaBu) {
            this.project.setAsModified(this, null);
        }
        this.gammaBu = gammaBu;
	}
	
	@Override
	public boolean isGammaBuEntered() {
		return gammaBuEntered;
	}

	/**
	 * Same steps for the flag; on import it is read from gammaBuEntered, then gammaBuEnabled, then
	 * false.
	 */
	@Override
	public void setGammaBuEntered(boolean gammaBuEntered) {
		if (this.gammaBuEntered != gammaBuEntered) {
            this.project.setAsModified(this, null);
        }
        this.gammaBuEntered = gammaBuEntered;
	}

    /**
     * Both constructors set NEUTRAL, and the clone copies the source's value, so a set built by
     * this class's constructors or clone starts with a non-null type.
     */
    @Override
    public SafetyFactorSetType getSafetyFactorSetType() {
        return safetyFactorSetType;
    }

    // Public methods

    @Override
    public StandardSafetyFactorSet cloneSafetyFactorSet() {
        // Clones into the same project. The copy has a new serial and is not added to the project
        // by this method.
        return cloneSafetyFactorSet(this.project);
    }


    @Override
    public StandardSafetyFactorSet cloneSafetyFactorSet(Project newProject) {
        // Uses the first constructor, so the copy receives a new serial and shares the name
        // string, which is harmless because Strings are immutable.
        StandardSafetyFactorSet safetyFactorSet = new StandardSafetyFactorSet(newProject, this.name);

        // Fields are written directly instead of through the setters, so newProject receives no
        // setAsModified call while the copy is filled in. Each value and flag is copied exactly,
        // NaN and -0.0 included.
        safetyFactorSet.gammaMin = this.gammaMin;
        safetyFactorSet.gammaMinEntered = this.gammaMinEntered;
        safetyFactorSet.gammaS1 = this.gammaS1;
        safetyFactorSet.gammaS1Entered = this.gammaS1Entered;
        safetyFactorSet.gammaPrimeS1 = this.gammaPrimeS1;
        safetyFactorSet.gammaPrimeS1Entered = this.gammaPrimeS1Entered;
        safetyFactorSet.gammaPhi = this.gammaPhi;
        safetyFactorSet.gammaPhiEntered = this.gammaPhiEntered;
        safetyFactorSet.gammaCPrime = this.gammaCPrime;
        safetyFactorSet.gammaCPrimeEntered = this.gammaCPrimeEntered;
        safetyFactorSet.gammaCu = this.gammaCu;
        safetyFactorSet.gammaCuEntered = this.gammaCuEntered;
        safetyFactorSet.gammaQ = this.gammaQ;
        safetyFactorSet.gammaQEntered = this.gammaQEntered;
        safetyFactorSet.gammaQsclAb = this.gammaQsclAb;
        safetyFactorSet.gammaQsclAbEntered = this.gammaQsclAbEntered;
        safetyFactorSet.gammaQsclEs = this.gammaQsclEs;
        safetyFactorSet.gammaQsclEsEntered = this.gammaQsclEsEntered;
        safetyFactorSet.gammaQstiAb = this.gammaQstiAb;
        safetyFactorSet.gammaQstiAbEntered = this.gammaQstiAbEntered;
        safetyFactorSet.gammaQstiEs = this.gammaQstiEs;
        safetyFactorSet.gammaQstiEsEntered = this.gammaQstiEsEntered;
        safetyFactorSet.gammaQsba = this.gammaQsba;
        safetyFactorSet.gammaQsbaEntered = this.gammaQsbaEntered;
        safetyFactorSet.gammaPl = this.gammaPl;
        safetyFactorSet.gammaPlEntered = this.gammaPlEntered;
        safetyFactorSet.gammaAclo = this.gammaAclo;
        safetyFactorSet.gammaAcloEntered = this.gammaAcloEntered;
        safetyFactorSet.gammaAtir = this.gammaAtir;
        safetyFactorSet.gammaAtirEntered = this.gammaAtirEntered;
        safetyFactorSet.gammaAban = this.gammaAban;
        safetyFactorSet.gammaAbanEntered = this.gammaAbanEntered;
		safetyFactorSet.gammaBu = this.gammaBu;
		safetyFactorSet.gammaBuEntered = this.gammaBuEntered;
        // The type has no setter, so this direct write is the only way the copy carries a type
        // other than NEUTRAL.
        safetyFactorSet.safetyFactorSetType = this.safetyFactorSetType;

        return safetyFactorSet;
    }

    @Override
    public String toString() {
        // Returns the name, which the constructor and setName checks keep non-null.
        return getName();
    }

    @Override
    public ControlSet getControls(ControlSet controlSet) {
        // Appends controls bound to this set and returns the same ControlSet it was given, so one
        // ControlSet can gather controls from several objects. A null controlSet throws
        // NullPointerException at the first addControl. Twenty-one are added: the name check, one
        // per coefficient, and three whose class names refer to gammaS3.
        controlSet.addControl(new SafetyFactorSetEmptyNameError(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaMinError(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaS1Error(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaPrimeS1Error(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaPhiError(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaCPrimeError(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaCuError(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaQError(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaQsclAbError(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaQsclEsError(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaQstiAbError(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaQstiEsError(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaQsbaError(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaPlError(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaAcloError(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaAtirError(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaAbanError(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaBuError(this));
        controlSet.addControl(new SafetyFactorSetInvalidGammaS3Error(this));
        controlSet.addControl(new SafetyFactorSetEurocodeGammaS3Warning(this));
        controlSet.addControl(new SafetyFactorSetEurocode2020GammaS3Warning(this));

        return controlSet;
    }

    @Override
    public String getClassName() {
        // Returns a display label looked up in Resource by key, not the Java class name.
        return Resource.getLabel("jeu_coefficients_securite");
    }

    /**
     * Tells whether the result files of a situation depend on this safety
     * factor set.
     * 
     * @param situation
     *            a situation
     * @param modification
     *            the current modification
     * @return true if the situation uses this safety factor set
     */
    @Override
    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        // Uses identity, not equality: a clone with identical values does not match, so only
        // situations holding this very object answer true.
        return situation.getSafetyFactorSet() == this;
    }

    /**
     * Tells whether the shear values of a nail shear profile depend on this
     * safety factor set.
     * 
     * @param nailShearProfile
     *            a nail shear profile
     * @param modification
     *            the current modification
     * @return true if the stage of the profile has this safety factor set
     *         selected
     */
    @Override
    public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
        // Tests the set selected on the profile's stage rather than a situation's set, again by
        // identity.
        return nailShearProfile.getStage().getSelectedSafetyFactorSet() == this;
    }

    /**
     * The calculated interstitial pressure mesh does not depend on the safety
     * factor set.
     * 
     * @param stage
     *            a stage
     * @param modification
     *            the current modification
     * @return always false
     */
    @Override
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
        return false;
    }

    /**
     * Tells whether the combinations of a situation depend on this safety
     * factor set.
     * 
     * @return true if the situation uses this safety factor set
     */
    @Override
    public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
        return situation.getSafetyFactorSet() == this;
    }

    @Override
    public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) {
        // Same identity test as shouldCombinationsBeClearedIn: true only for situations whose
        // getSafetyFactorSet returns this exact object.
        return situation.getSafetyFactorSet() == this;
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        // Writes one attribute per field, under the same name as the field, plus a type attribute.
        // Only the Entered flag names are written; the Enabled and other fallback names are only
        // read by the importer.
        SmartElement ste = new DefaultSmartElement(elementName);
        // getClass() gives the runtime class, so an instance of a subclass would be written with
        // the subclass's simple name.
        ste.setAttribute2("type", this.getClass().getSimpleName());
        ste.setAttribute2("name", this.name);
        ste.setAttribute2("gammaMin", this.gammaMin);
        ste.setAttribute2("gammaMinEntered", this.gammaMinEntered);
        ste.setAttribute2("gammaS1", this.gammaS1);
        ste.setAttribute2("gammaS1Entered", this.gammaS1Entered);
        ste.setAttribute2("gammaPrimeS1", this.gammaPrimeS1);
        ste.setAttribute2("gammaPrimeS1Entered", this.gammaPrimeS1Entered);
        ste.setAttribute2("gammaPhi", this.gammaPhi);
        ste.setAttribute2("gammaPhiEntered", this.gammaPhiEntered);
        ste.setAttribute2("gammaCPrime", this.gammaCPrime);
        ste.setAttribute2("gammaCPrimeEntered", this.gammaCPrimeEntered);
        ste.setAttribute2("gammaCu", this.gammaCu);
        ste.setAttribute2("gammaCuEntered", this.gammaCuEntered);
        ste.setAttribute2("gammaQ", this.gammaQ);
        ste.setAttribute2("gammaQEntered", this.gammaQEntered);
        ste.setAttribute2("gammaQsclAb", this.gammaQsclAb);
        ste.setAttribute2("gammaQsclAbEntered", this.gammaQsclAbEntered);
        ste.setAttribute2("gammaQsclEs", this.gammaQsclEs);
        ste.setAttribute2("gammaQsclEsEntered", this.gammaQsclEsEntered);
        ste.setAttribute2("gammaQstiAb", this.gammaQstiAb);
        ste.setAttribute2("gammaQstiAbEntered", this.gammaQstiAbEntered);
        ste.setAttribute2("gammaQstiEs", this.gammaQstiEs);
        ste.setAttribute2("gammaQstiEsEntered", this.gammaQstiEsEntered);
        ste.setAttribute2("gammaQsba", this.gammaQsba);
        ste.setAttribute2("gammaQsbaEntered", this.gammaQsbaEntered);
        ste.setAttribute2("gammaPl", this.gammaPl);
        ste.setAttribute2("gammaPlEntered", this.gammaPlEntered);
        ste.setAttribute2("gammaAclo", this.gammaAclo);
        ste.setAttribute2("gammaAcloEntered", this.gammaAcloEntered);
        ste.setAttribute2("gammaAtir", this.gammaAtir);
        ste.setAttribute2("gammaAtirEntered", this.gammaAtirEntered);
        ste.setAttribute2("gammaAban", this.gammaAban);
        ste.setAttribute2("gammaAbanEntered", this.gammaAbanEntered);
        ste.setAttribute2("gammaBu", this.gammaBu);
        ste.setAttribute2("gammaBuEntered", this.gammaBuEntered);

        // The enum is passed to setAttribute2 like the other values; the importer reads it back
        // with SafetyFactorSetType.class and NEUTRAL as the default.
        ste.setAttribute2("safetyFactorSetType", this.safetyFactorSetType);
        // Written so that the first branch of importFromXML can restore the same serial when the
        // element is read back.
        ste.setAttribute2("serial", this.serial);
        return ste;
    }

    /** importer using the {@link XMLExportable} interface */
    public static class StandardSafetyFactorSetImporter implements XMLImporter<StandardSafetyFactorSet> {

        /**
         * Rebuilds a set from an element written by exportToXML or by older files. The project
         * comes from the reference container under the key project and the serial is kept when
         * present. Then each coefficient and flag is read, the legacy gammaS3 is stored as a
         * reference, and the type is read last. Fields are assigned directly, so the project
         * receives no setAsModified calls during import.
         */
        @Override
        public StandardSafetyFactorSet importFromXML(SmartElement ste, ReferenceContainer refContainer) throws ReferenceNotFoundException, Exception {
            String serial;
            // With a serial attribute, that value is reused so the set keeps its serial across
            // save and load. Without one, the lookup with a default is used, and a newly generated
            // serial is passed as that default.
            if (ste.attributeExists2("serial")) {
                serial = ste.getAttributeValue2("serial");
            } else {
                serial = ste.getAttributeValue2("serial", SerialGenerator.generateSerial());
            }

            // The project reference is fetched here outside the try block below, so if
            // getReference throws at this point the exception leaves importFromXML. If the name
            // lookup yields null, the constructor throws IllegalArgumentException.
            StandardSafetyFactorSet standardSafetyFactorSet = new StandardSafetyFactorSet((Project) refContainer.getReference("project"), serial, ste.getAttributeValue2("name"));
            standardSafetyFactorSet.gammaMin = ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaMin");
            // Each flag tries the Entered attribute, then the Enabled one, then false. Java
            // evaluates the inner fallback lookups as arguments before the outer call, so they run
            // even when the Entered attribute exists; their result is used only as the default.
            standardSafetyFactorSet.gammaMinEntered = ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaMinEntered", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaMinEnabled", false));
            // gammaS1 falls back to the attribute gammaSl; that inner lookup is given no default
            // value of its own.
            standardSafetyFactorSet.gammaS1 = ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaS1", ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaSl"));
            // Three attribute names are tried before false: gammaS1Entered, then gammaS1Enabled,
            // then gammaSlEnabled.
            standardSafetyFactorSet.gammaS1Entered = ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaS1Entered", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaS1Enabled", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaSlEnabled", false)));
            // Same two-name fallback as gammaS1, using gammaPrimeSl as the older name, with a
            // three-name chain for its flag on the next line.
            standardSafetyFactorSet.gammaPrimeS1 = ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaPrimeS1", ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaPrimeSl"));
            standardSafetyFactorSet.gammaPrimeS1Entered = ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaPrimeS1Entered", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaPrimeS1Enabled", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaPrimeSlEnabled", false)));
            // From here on each coefficient has a single attribute name and no default value
            // argument; only the flags have fallbacks.
            standardSafetyFactorSet.gammaPhi = ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaPhi");
            standardSafetyFactorSet.gammaPhiEntered = ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaPhiEntered", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaPhiEnabled", false));
            standardSafetyFactorSet.gammaCPrime = ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaCPrime");
            standardSafetyFactorSet.gammaCPrimeEntered = ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaCPrimeEntered", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaCPrimeEnabled", false));
            standardSafetyFactorSet.gammaCu = ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaCu");
            standardSafetyFactorSet.gammaCuEntered = ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaCuEntered", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaCuEnabled", false));
            standardSafetyFactorSet.gammaQ = ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaQ");
            standardSafetyFactorSet.gammaQEntered = ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQEntered", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQEnabled", false));
            standardSafetyFactorSet.gammaQsclAb = ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaQsclAb");
            standardSafetyFactorSet.gammaQsclAbEntered = ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQsclAbEntered", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQsclAbEnabled", false));
            standardSafetyFactorSet.gammaQsclEs = ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaQsclEs");
            standardSafetyFactorSet.gammaQsclEsEntered = ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQsclEsEntered", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQsclEsEnabled", false));
            standardSafetyFactorSet.gammaQstiAb = ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaQstiAb");
            standardSafetyFactorSet.gammaQstiAbEntered = ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQstiAbEntered", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQstiAbEnabled", false));
            standardSafetyFactorSet.gammaQstiEs = ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaQstiEs");
            standardSafetyFactorSet.gammaQstiEsEntered = ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQstiEsEntered", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQstiEsEnabled", false));
            standardSafetyFactorSet.gammaQsba = ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaQsba");
            standardSafetyFactorSet.gammaQsbaEntered = ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQsbaEntered", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaQsbaEnabled", false));
            standardSafetyFactorSet.gammaPl = ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaPl");
            standardSafetyFactorSet.gammaPlEntered = ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaPlEntered", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaPlEnabled", false));
            standardSafetyFactorSet.gammaAclo = ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaAclo");
            standardSafetyFactorSet.gammaAcloEntered = ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaAcloEntered", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaAcloEnabled", false));
            standardSafetyFactorSet.gammaAtir = ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaAtir");
            standardSafetyFactorSet.gammaAtirEntered = ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaAtirEntered", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaAtirEnabled", false));
            standardSafetyFactorSet.gammaAban = ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaAban");
            standardSafetyFactorSet.gammaAbanEntered = ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaAbanEntered", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaAbanEnabled", false));
			standardSafetyFactorSet.gammaBu = ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaBu");
            standardSafetyFactorSet.gammaBuEntered = ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaBuEntered", ste.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gammaBuEnabled", false));

            // A legacy gammaS3 value is kept as a reference named after the
            // index of this set in the project.
            try {
                // Key example: if the project reports 2 sets when this element is read, the value
                // is stored under safetyFactorSet2GammaS3. The count is read at import time, so
                // two imports made while the count is unchanged produce the same key.
                Project project = (Project) refContainer.getReference("project");
                // A reference is added only when the element has a gammaS3 attribute and the
                // project is non-null; in every case the value stays out of this object, which has
                // no gammaS3 field.
                if (ste.attributeExists2("gammaS3") && project != null) {
                    refContainer.addReference("safetyFactorSet" + project.getSafetyFactorSetCount() + "GammaS3",
                            ste.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaS3"));
                }
            } catch (ReferenceNotFoundException rnfe) {
                // without a project reference the legacy gammaS3 is ignored
            }

            // The type is read last, with NEUTRAL passed as the default, matching what both
            // constructors set.
            standardSafetyFactorSet.safetyFactorSetType = ste.getAttributeValue2(SafetyFactorSetType.class, "safetyFactorSetType", SafetyFactorSetType.NEUTRAL);

            // The returned set is not added to the project by this method, so the set count used
            // for the gammaS3 key grows only when the caller adds it.
            return standardSafetyFactorSet;
        }
    }
}
