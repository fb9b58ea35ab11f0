// Stand-in for the ad library's market setting type (kr.co.earlysoft.lib).
package kr.co.earlysoft.lib;

public enum MarketType
{
	GOOGLE_MARKET
}
