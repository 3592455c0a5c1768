package evrilio.talren.business.control;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import evrilio.talren.gui.MainFrame;

/**
 * Cache global (singleton), stockant le résultat de chaque macro-contrôle
 * afin d'accélérer le déroulement du processus de contrôle.
 * <br>
 * On veut éviter de devoir réappliquer des macro-contrôles déjà appliqués,
 * et stocker les informations pertinentes dans un cache global.
 * <br>
 * Le cache peut être laissé actif durant une séance d'utilisation de l'application :
 * l'indice de modification du projet est stocké au moment de l'application du contrôle,
 * et le résultat est recalculé dès que cet indice change.
 * <br>
 * Si on doit ajouter un nouveau macro-contrôle, il faudra bien faire attention à identifier
 * l'entité contrôlée sous forme d'objet <b>et non seulement d'identifiant</b>,
 * et à clairement faire dépendre le résultat du macro-contrôle vis-à-vis de l'intégralité
 * de ce qu'il contrôle et de <b>rien d'autre</b>.
 *
 * @see evrilio.talren.business.control.MacroCacheElement
 */
public class MacroCache {
	/**
	 * When false, every call runs the control directly and the map is never filled.
	 */
	private static final boolean CACHE_ENABLED = true;

	// Cache (singleton static)
	private static final Map<Controllable, Map<Class<? extends Control>, MacroCacheElement>> MACRO_CACHE		// Seul le dernier élément de chaque contrôle d'un contrôlé est conservé
	= new HashMap<>();																						// (pour ne pas remplir inutilement l'espace mémoire)

	/**
	 * The class holds only static state and is not meant to be instantiated.
	 */
	private MacroCache() { }

	/**
	 * Indique si le contrôle est passé ou non.
	 * Si le contrôle a déjà été effectué depuis la dernière modification du projet,
	 * son résultat sera directement donné par le cache global.
	 *
	 * @param control Contrôle
	 * @return Indique si le contrôle est passé ou non
	 */
	public static synchronized boolean isPassed(Control<?> control) {
		// ABSOLUTELY_NOW is passed so the control is really evaluated here rather than answered
		// from a cache.
		if (! CACHE_ENABLED)
			return control.isPassed(ControlValidity.ABSOLUTELY_NOW);

		// Entries are keyed by the controllable object itself, and then by the control's class.
		// Two control instances of the same class on the same controllable therefore share one
		// cached result.
		Map<Class<? extends Control>, MacroCacheElement> cache = MACRO_CACHE.get(control.getControllable()); // Cache relatif à notre contrôlé
		if (cache == null) { // Aucune information en cache sur notre contrôlé : on construit l'objet de stockage
			cache = new HashMap<>();
			MACRO_CACHE.put(control.getControllable(), cache);
		}
		MacroCacheElement element = cache.get(control.getClass());
		if (element == null) { // Aucune information en cache sur notre contrôle
			element = new MacroCacheElement(control);
			cache.put(control.getClass(), element);
			// The first evaluation of a control is stored without triggering a UI refresh.
			return element.isPassed();
		}
		if (element.isExpired()) { // Cache périmé
			// The old result must be read before the entry is replaced, otherwise the change could
			// not be detected.
			boolean oldPassed = element.isPassed(); // Lu dès maintenant, car l'objet est remplacé juste après
			cache.remove(element.getControl().getClass());
			element = null; // Pour débloquer si besoin les références à l'ancien objet
			element = new MacroCacheElement(control);
			cache.put(control.getClass(), element);
			// The refresh is posted to the Swing event thread and requested only when the result
			// actually changes, which avoids redundant full updates.
			if (element.isPassed() != oldPassed) // S'il était passé, et que maintenant, il ne passe plus, ou que l'inverse se produit !
				SwingUtilities.invokeLater(() -> MainFrame.getMainFrame().updateAll());
			return element.isPassed();
		} else // Cache en bonne et due forme
			return element.isPassed();
	}
}
