/*
 * Holds nine server settings as boxed Doubles, each null until set, and toString lists all of them
 * in field order.
 */
package hr.fer.tel.powertac.crocodileagent.domain;

/**
 * The server settings the agent adapts to; a setting the server did not send stays null.
 */
public class CompetitionConfiguration
{
	/**
	 * Boxed rather than primitive, so null can mark a setting the server did not send; callers
	 * must check for null before unboxing.
	 */
	private Double revocationFee;
	private Double sellerSurplusRatio;
	private Double defaultClearingPrice;
	private Double defaultSpotPrice;
	private Double defaultMargin;
	private Double bankInterest;
	private Double balancingCost;
	private Double publicationFee;
	private Double distributionFee;

	public Double getRevocationFee()
	{
		return revocationFee;
	}

	/**
	 * Each setter stores the value as given, null included, with no range check.
	 */
	public void setRevocationFee(Double revocationFee)
	{
		this.revocationFee = revocationFee;
	}

	public Double getSellerSurplusRatio()
	{
		return sellerSurplusRatio;
	}

	public void setSellerSurplusRatio(Double sellerSurplusRatio)
	{
		this.sellerSurplusRatio = sellerSurplusRatio;
	}

	public Double getDefaultClearingPrice()
	{
		return defaultClearingPrice;
	}

	public void setDefaultClearingPrice(Double defaultClearingPrice)
	{
		this.defaultClearingPrice = defaultClearingPrice;
	}

	public Double getDefaultSpotPrice()
	{
		return defaultSpotPrice;
	}

	public void setDefaultSpotPrice(Double defaultSpotPrice)
	{
		this.defaultSpotPrice = defaultSpotPrice;
	}

	public Double getDefaultMargin()
	{
		return defaultMargin;
	}

	public void setDefaultMargin(Double defaultMargin)
	{
		this.defaultMargin = defaultMargin;
	}

	public Double getBankInterest()
	{
		return bankInterest;
	}

	public void setBankInterest(Double bankInterest)
	{
		this.bankInterest = bankInterest;
	}

	public Double getBalancingCost()
	{
		return balancingCost;
	}

	public void setBalancingCost(Double balancingCost)
	{
		this.balancingCost = balancingCost;
	}

	public Double getPublicationFee()
	{
		return publicationFee;
	}

	public void setPublicationFee(Double publicationFee)
	{
		this.publicationFee = publicationFee;
	}

	public Double getDistributionFee()
	{
		return distributionFee;
	}

	public void setDistributionFee(Double distributionFee)
	{
		this.distributionFee = distributionFee;
	}

	@Override
	public String toString()
	{
		// Unset fields print as the word null, for example "revocationFee=null".
		return "CompetitionConfiguration [" +
				"revocationFee=" + revocationFee +
				", sellerSurplusRatio=" + sellerSurplusRatio +
				", defaultClearingPrice=" + defaultClearingPrice +
				", defaultSpotPrice=" + defaultSpotPrice +
				", defaultMargin=" + defaultMargin +
				", bankInterest=" + bankInterest +
				", balancingCost=" + balancingCost +
				", publicationFee=" + publicationFee +
				", distributionFee=" + distributionFee +
				"]";
	}
}
