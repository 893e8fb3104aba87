package elrotra.com.pisipi.Models;

import android.os.Parcel;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * One line of the quick search's suggestion list: its text.
 */
public class Suggestion implements SearchSuggestion {
	private String name;

	public Suggestion(String name) {
		this.name = name;
	}

	@Override
	public String getBody() {
		return this.name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
	}

	public static final Creator<Suggestion> CREATOR = new Creator<Suggestion>() {
		@Override
		public Suggestion createFromParcel(Parcel in) {
			return new Suggestion(in.readString());
		}

		@Override
		public Suggestion[] newArray(int size) {
			return new Suggestion[size];
		}
	};
}
