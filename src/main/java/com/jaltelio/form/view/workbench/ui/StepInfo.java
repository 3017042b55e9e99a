package com.jaltelio.form.view.workbench.ui;

/**
 * Dieses Objekt speichert Informationen zur
 * aktuellen Fortschrittsanzeige
 */

public class StepInfo {
	/**
	 * Plain value holder for a table cell; no range checks, so currentStep may exceed totalSteps.
	 */
	private int totalSteps = 0;
	private int currentStep = 0;
	private int maxStep = 0;
	
	public StepInfo() {
	}
	
	/**
	 * Setzt die Gesamtanzahl an Schritten, die dieser Prozess
	 * benötigen wird.
	 * 
	 * @param totalSteps Gesamtanzahl an Schritten
	 */
	public void setTotalSteps(int totalSteps) {
		this.totalSteps = totalSteps;
	}
	
	/**
	 * Gibt die Gesamtanzahl an Schritten zurück
	 * 
	 * @return Gesamtanzahl an Schritten
	 */
	public int getTotalSteps() {
		return totalSteps;
	}

	/**
	 * Setzt den aktuellen Fortschritt
	 * 
	 * @param currentStep Aktueller Fortschrit
	 */
	public void setCurrentStep(int currentStep) {
		this.currentStep = currentStep;
	}

	/**
	 * Gibt den aktuellen Fortschritt zurück
	 * 
	 * @return Aktueller Fortschritt
	 */
	public int getCurrentStep() {
		return currentStep;
	}
	
	/**
	 * Setzt das Maximum, bis dieser Prozess
	 * fertig ist.
	 * 
	 * @param maxStep Maximum
	 */
	public void setMaxStep(int maxStep) {
		this.maxStep = maxStep;
	}
	
	/**
	 * Gibt das Maximum für diesen Schritt zurück
	 * 
	 * @return Maximum
	 */
	public int getMaxStep() {
		return maxStep;
	}
	
	/**
	 * Example: step 2 of 5 gives "2/5"; maxStep is not included.
	 */
	public String toString() {
		return String.valueOf(currentStep) + "/" + String.valueOf(totalSteps);
	}
}
