/*
 * Lets a component receive a CompetitionConfiguration through one callback, so it can adjust its
 * own settings to that configuration.
 */
package hr.fer.tel.powertac.crocodileagent.interfaces;

import hr.fer.tel.powertac.crocodileagent.domain.CompetitionConfiguration;

public interface CompetitionConfigurationAdaptable {
    /**
     * Sets competition configuration.
     *
     * @param competitionConfiguration Competition configuration.
     */
    void adaptToCompetitionConfiguration(CompetitionConfiguration competitionConfiguration);
}
