// Stand-in for Google Mobile Ads' AdMob mediation adapter: only the class key under which a
// request's network extras (npa) are filed.
package com.google.ads.mediation.admob

class AdMobAdapter
