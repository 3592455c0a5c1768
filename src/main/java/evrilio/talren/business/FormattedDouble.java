package evrilio.talren.business;

import evrilio.common.Formatter;

/**
 * Une valeur réelle formatée.
 *
 */
public class FormattedDouble {

  /**
   * La valeur tronquée au formatage.
   */
  private double value;
  
  /**
   * Le formateur utilisé pour tronquer la valeur.
   */
  private Formatter formatter;
  
  /**
   * Construit et initialise à 0 une valeur réelle formatée.
   * @param formatter le formatateur
   */
  public FormattedDouble(Formatter formatter) {
    // The initial value is 0 and passes through truncate like any other value.
    this(0f, formatter);
  }
  
  /**
   * Construit et initialise à value une valeur réelle formatée.
   * @param value une valeur réelle
   * @param formatter le formatateur
   */
  public FormattedDouble(double value, Formatter formatter) {
    // The stored value is always the result of truncate, so get() never returns a raw input.
    this.value = formatter.truncate(value);
    this.formatter = formatter;
  }
  
  /**
   * Retourne la valeur.
   * @return la valeur
   */
  public double get() {
    return value;
  }
  
  /**
   * Modifie la valeur, en la tronquant au besoin.
   * @param value une valeur réelle
   */
  public void set(double value) {
    this.value = formatter.truncate(value);
  }
  
  /**
   * Ajoute une valeur à la valeur courante avant de la retourner.
   * @param delta une valeur réelle
   * @return la nouvelle valeur
   */
  public double addAndGet(double delta) {
    // The sum is truncated after each step, so repeated additions can drift from the exact sum.
    value = formatter.truncate(value+delta);
    return value;
  }
  
  /**
   * Soustrait une valeur à la valeur courante avant de la retourner.
   * @param delta une valeur réelle
   * @return la nouvelle valeur
   */
  public double substractAndGet(double delta) {
    value = formatter.truncate(value-delta);
    return value;
  }

  /**
   * Retourne le formateur.
   * @return le formateur
   */
  public Formatter getFormatter() {
    return formatter;
  }

  /**
   * Définit le formateur (la valeur est tronquée si nécessaire).
   * @param formatter la formateur
   */
  public void setFormatter(Formatter formatter) {
    // The current value is truncated with the new formatter before that formatter is stored.
    value = formatter.truncate(value);
    this.formatter = formatter;
  }

}
