package usertag;

/** Posted when the server puts this user in another A/B test group. */
public class UserTagEvent {
}
