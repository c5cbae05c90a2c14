/*
 * Short links are computed locally from string hashes, with no request to the Dynamic Links
 * service, so the same deep link and prefix always give the same code.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for com.google.firebase.dynamiclinks.DynamicLink and its builders. buildShortDynamicLink completes at
 * once with "{domainUriPrefix}/{code}", a code made from the deep link; FirebaseDynamicLinks.getDynamicLink resolves
 * such a short link back to its deep link. The Android and social parameters only ride along.
 */
public class DynamicLink {
    private DynamicLink() {
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            if (link == null || domainUriPrefix == null)
                return Tasks.forException(new IllegalArgumentException("Link and domain URI prefix are required"));
            String code = Integer.toString(link.toString().hashCode() & 0x7fffffff, 36);
            // The UNGUESSABLE suffix only appends a hash of the prefix, unlike the service, which
            // builds unguessable paths from random numbers.
            if (suffix == ShortDynamicLink.Suffix.UNGUESSABLE) code = code + Integer.toString(domainUriPrefix.hashCode() & 0x7fffffff, 36);
            Uri shortLink = Uri.parse(domainUriPrefix.replaceAll("/+$", "") + "/" + code);
            FirebaseDynamicLinks.shortLinks.put(shortLink.toString(), link);
            return Tasks.forResult(() -> shortLink);
        }
    }

    public static class AndroidParameters {
        private AndroidParameters() {
        }

        public static class Builder {
            public Builder(String packageName) {
            }

            public Builder setMinimumVersion(int minimumVersion) {
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static class SocialMetaTagParameters {
        private SocialMetaTagParameters() {
        }

        public static class Builder {
            public Builder setTitle(String title) {
                return this;
            }

            public Builder setDescription(String description) {
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters();
            }
        }
    }
}
