/*
 * Contract shared by tariff strategies: one start action plus grade and initiated values.
 */
package hr.fer.tel.powertac.crocodileagent.strategy;

public interface Strategy {

  void startStrategy();
  int getGrade();
  void setGrade(int grade);
  int getInitiated();
  void setInitiated(int initiated);
}
