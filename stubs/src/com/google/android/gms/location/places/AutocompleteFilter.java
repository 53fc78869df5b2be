// Stand-in for Google Places' AutocompleteFilter: the filter is accepted and has no effect.
package com.google.android.gms.location.places;

public class AutocompleteFilter {

    public static class Builder {

        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
